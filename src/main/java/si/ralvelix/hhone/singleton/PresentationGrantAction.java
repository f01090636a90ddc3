package si.ralvelix.hhone.singleton;

import rx.functions.Action1;

import ws.wamp.jawampa.Reply;

// The hub granted "room.acquire" or "room.add"; the reply holds the new presenter list.
class PresentationGrantAction implements Action1<Reply> {
    final SessionManager manager;

    PresentationGrantAction(SessionManager sessionManager) {
        manager = sessionManager;
    }

    @Override
    public void call(Reply reply) {
        manager.onPresentationGranted(reply.arguments());
    }
}

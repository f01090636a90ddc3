package si.ralvelix.hhone.singleton;

import rx.functions.Action1;

import ws.wamp.jawampa.Reply;

// The hub granted "room.acquire" or "room.add"; the reply holds the new presenter list.
class PresentationGrantAction implements Action1<Reply> {
    final SessionManager manager;
    final boolean wasPresenting;

    PresentationGrantAction(SessionManager sessionManager, boolean presenting) {
        manager = sessionManager;
        wasPresenting = presenting;
    }

    @Override
    public void call(Reply reply) {
        manager.onPresentationGranted(reply.arguments(), wasPresenting);
    }
}

package si.ralvelix.hhone.singleton;

import rx.functions.Action1;

// The hub refused "room.join" (passcode required or wrong, or another reason).
class RoomJoinErrorAction implements Action1<Throwable> {
    final SessionManager manager;

    RoomJoinErrorAction(SessionManager sessionManager) {
        manager = sessionManager;
    }

    @Override
    public void call(Throwable throwable) {
        manager.onJoinRefused(throwable);
    }
}

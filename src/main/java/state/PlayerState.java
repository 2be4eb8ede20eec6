package state;

/** Player states a polled player reports to the Vigo SDK (the states of ExoPlayer's Player). */
public enum PlayerState {
    STATE_IDLE, STATE_BUFFERING, STATE_READY, STATE_ENDED
}

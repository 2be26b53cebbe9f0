package core;

/** One piece of work handed to a thread controller or run as a callback. */
public interface Action extends Runnable {
}

package app.main

/**
 * The user interacted with the main activity.
 */
class MainActivityEvent

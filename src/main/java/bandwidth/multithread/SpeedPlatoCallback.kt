package bandwidth.multithread

/** Feeds each measured speed to the speed plato watcher. */
class SpeedPlatoCallback(val onSpeed: (Long) -> Unit)

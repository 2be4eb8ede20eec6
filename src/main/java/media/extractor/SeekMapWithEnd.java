package media.extractor;

import com.google.android.exoplayer2.extractor.SeekMap;

/**
 * A variant of {@link SeekMap} that also provides an end position for computing seeks.
 */
/* package */ interface SeekMapWithEnd extends SeekMap {

  /**
   * Returns the overall bitrate of the stream.
   */
  int getBitrate();

  /**
   * Returns the end position of the data in bytes.
   *
   * @return The end position of the data in bytes, or -1 if unavailable.
   */
  long getDataEndPosition();

  /**
   * Maps a byte position in the stream to a time in microseconds.
   */
  long getTimeUs(long position);

  /**
   * A seek map for streams that cannot be seeked.
   */
  class UnseekableSeekMap extends SeekMap.Unseekable implements SeekMapWithEnd {

    public UnseekableSeekMap() {
      // Long.MIN_VALUE + 1, which ExoPlayer uses for an unknown time.
      super(-9223372036854775807L);
    }

    @Override
    public int getBitrate() {
      // Integer.MIN_VALUE + 1; callers must treat it as unset, not as a real rate.
      return -2147483647;
    }

    @Override
    public long getDataEndPosition() {
      return -1L;
    }

    @Override
    public long getTimeUs(long position) {
      // Every position maps to time 0 because nothing can be seeked.
      return 0L;
    }

  }

}

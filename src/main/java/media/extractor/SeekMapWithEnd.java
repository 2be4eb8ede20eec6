package media.extractor;

import k2.m0_2;

/**
 * A variant of {@link m0_2} that also provides an end position for computing seeks.
 */
/* package */ interface SeekMapWithEnd extends m0_2 {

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

  long getTimeUs(long position);

  /**
   * A seek map for streams that cannot be seeked.
   */
  class UnseekableSeekMap extends m0_2.b_2 implements SeekMapWithEnd {

    public UnseekableSeekMap() {
      super(-9223372036854775807L);
    }

    @Override
    public int getBitrate() {
      return -2147483647;
    }

    @Override
    public long getDataEndPosition() {
      return -1L;
    }

    @Override
    public long getTimeUs(long position) {
      return 0L;
    }

  }

}

/*
 * Parses the optional fields of a VBR header frame and derives the stream duration from them. The
 * fields are the frame count, the data size, a 100-entry table, and the encoder delay and padding.
 * Flag bits decide which fields are present, and they are read in a fixed order; absent fields
 * become -1, or null for the table.
 */
package media.extractor;

import k2.i0_2;

import m1.j0_2;
import m1.y_2;

final class VbrHeader {
  public final i0_2.a_2 format;
  public final long frameCount;
  public final long dataSize;
  public final long[] seekTable;
  public final int encoderDelay;
  public final int encoderPadding;

  private VbrHeader(i0_2.a_2 format, long frameCount, long dataSize,
                    long[] seekTable, int encoderDelay, int encoderPadding) {
    this.format = new i0_2.a_2(format);
    this.frameCount = frameCount;
    this.dataSize = dataSize;
    this.seekTable = seekTable;
    this.encoderDelay = encoderDelay;
    this.encoderPadding = encoderPadding;
  }

  public static VbrHeader parse(i0_2.a_2 format, y_2 frameHeader) {

    final int VBR_FRAMES_FLAG = 1;
    final int VBR_BYTES_FLAG = 1 << 1;
    final int VBR_TOC_FLAG = 1 << 2;
    final int VBR_QUALITY_FLAG = 1 << 3;

    int flags = frameHeader.p();

    int frameCount = (flags & VBR_FRAMES_FLAG) != 0 ? frameHeader.K() : -1;
    long dataSize;
    long[] toc;
    int encoderDelay;
    int encoderPadding;

    if ((flags & VBR_BYTES_FLAG) != 0) {
      dataSize = frameHeader.I();
    } else {
      // not available
      dataSize = -1;
    }

    // Present only when flag bit 2 (value 4) is set, and then always as 100 entries.
    if ((flags & VBR_TOC_FLAG) == VBR_TOC_FLAG) {
      // TOC available
      toc = new long[100];
      for (int i = 0; i < toc.length; i++) {
        toc[i] = frameHeader.G();
      }
    } else {
      toc = null;
    }

    if ((flags & VBR_QUALITY_FLAG) != 0) {
      frameHeader.U(4);
    }

    if (frameHeader.a() >= 24) {
      frameHeader.U(21);
      // The next 24 bits contain the encoder delay, encoder padding
      int encoderConfig = frameHeader.J();
      // The upper 12 bits give the delay and the lower 12 bits the padding, so 0x240468 gives a
      // delay of 576 and padding of 1128.
      encoderDelay = (encoderConfig & 0xFFF000) >> 12;
      encoderPadding = (encoderConfig & 0x000FFF);
    } else {
      // not available
      encoderDelay = -1;
      encoderPadding = -1;
    }

    return new VbrHeader(format, frameCount, dataSize, toc, encoderDelay, encoderPadding);
  }

  public long getDurationUs() {
    // A frame count of -1 (flag clear) or 0 gives no duration, only the sentinel value.
    if (frameCount == -1 || frameCount == 0)
      return -9223372036854775807L;

    return j0_2.S0(frameCount * format.g - 1, format.d);
  }
}

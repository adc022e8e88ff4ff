package com.tencent.cloudgamesdk.player;

/**
 * Parses an H.264 SPS NAL unit that begins at its header byte, with no start code. Width and
 * height stay 0 until decode succeeds.
 */
public class H264HeaderParser {

    private byte[] data;
    public int width = 0;
    private int pos;
    public int height = 0;

    public H264HeaderParser(byte[] data) {
        this.data = data;
    }

    /**
     * Returns 0 on success and -1 if any read throws, such as reading past the end of data. The
     * size is the full macroblock grid: 1080 lines are coded as 68 rows, so height is 1088.
     */
    public int decode() {
        int result = 0;
        try {
            this.pos = 0;
            // start syntax elements
            readBits(1);	// forbidden zero bit
            readBits(2);	// nal ref idc
            readBits(5);	// nal unit type
            int profile_idc = readBits(8);	// profile_idc
            readBits(1);	// constraint_set0_flag
            readBits(1);	// constraint_set1_flag
            readBits(1);	// constraint_set2_flag
            readBits(1);	// constraint_set3_flag
            readBits(1);	// constraint_set4_flag
            readBits(1);	// constraint_set5_flag
            readBits(2);	// reserved_zero_2bits
            readBits(8);	// level_idc
            readUnsignedExpGolomb();	// seq_parameter_set_id

            // some profiles have more optional data we don't need
            if (profile_idc == 100 ||
                    profile_idc == 110 ||
                    profile_idc == 122 ||
                    profile_idc == 244 ||
                    profile_idc == 44 ||
                    profile_idc == 83 ||
                    profile_idc == 86 ||
                    profile_idc == 118 ||
                    profile_idc == 128) {
                // These profiles carry chroma format, bit depths and scaling matrices here. They
                // are consumed only so that later fields are read from the right bit position.
                int chroma_format_idc = readUnsignedExpGolomb();	// chroma_format_idc
                if (chroma_format_idc == 3) {
                    readBits(1);	// residual_colour_transform_flag
                }
                readUnsignedExpGolomb();	// bit_depth_luma - 8
                readUnsignedExpGolomb();	// bit_depth_chroma - 8
                readBits(1);	// transformbypass
                if (readBits(1) == 1) {	// seq_scaling_matrix_present
                    // There are 8 lists, or 12 when chroma_format_idc is 3. The first 6 are 4x4
                    // (16 values) and the rest are 8x8 (64).
                    int maxCounter = ((chroma_format_idc != 3) ? 8 : 12);
                    for (int i = 0; i < maxCounter; i++) {
                        if (readBits(1) == 1) {	// seq_scaling_list_present
                            if (i < 6) {
                                readScalingList(16);
                            } else {
                                readScalingList(64);
                            }
                        }
                    }
                }
            }
            // The following fields are read only to advance pos. They must stay in SPS syntax
            // order, because skipping one shifts every later value.
            readUnsignedExpGolomb();	// log2_max_frame_num_minus4
            int pic_order_cnt_type = readUnsignedExpGolomb();
            if (pic_order_cnt_type == 0) {
                readUnsignedExpGolomb();	// log2_max_pic_order_cnt_lsb_minus4
            } else if (pic_order_cnt_type == 1) {
                readBits(1);	// delta_pic_order_always_zero
                readSignedExpGolomb();	// offset_for_non_ref_pic
                readSignedExpGolomb();	// offset_for_top_to_bottom_field
                int num_ref_frames_in_pic_order_cnt_cycle = readUnsignedExpGolomb();
                for (int i = 0; i<num_ref_frames_in_pic_order_cnt_cycle; i++) {
                    readSignedExpGolomb();	// offset_for_ref_frame[i]
                }
            }
            readUnsignedExpGolomb();	// max_num_ref_frames
            readBits(1);	// gaps_in_frame_num_value_allowed

            // Both sizes are coded minus one, in macroblocks. A coded value of 79 gives 80
            // macroblocks, which is 1280 pixels.
            int pic_width_in_mbs = readUnsignedExpGolomb() + 1;
            int pic_height_in_mbs = readUnsignedExpGolomb() + 1;

            int frame_mbs_only_flag = readBits(1);	// frame_mbs_only_flag
            this.width = pic_width_in_mbs * 16;
            this.height = (2 - frame_mbs_only_flag) * pic_height_in_mbs * 16;

        } catch (Exception e) {
            result = -1;
            e.printStackTrace(System.out);
        }
        return result;
    }

    /**
     * Counts N leading zero bits, skips the 1, then reads N more bits. For bits 00111, N is 2 and
     * the suffix is 11, so codeNum is 0b111 - 1 = 6.
     */
    private int readExpGolomb(boolean signed) {
        // syntax elements coded as ue(v), me(v), or se(v) are Exp-Golomb-coded.
        //   leadingZeroBits = -1;
        //   for( b = 0; !b; leadingZeroBits++ )
        //       b = read_bits( 1 )
        //   codeNum = 2 ^ leadingZeroBits - 1 + read_bits( leadingZeroBits )
        // where the term read_bits( leadingZeroBits ) is interpreted as a binary
        // representation of an unsigned integer with most significant bit written
        // first.
        StringBuilder sb = new StringBuilder();
        int zeroCounter = 0;
        while (readBit() == 0) {
            sb.append('0');
            zeroCounter++;
        }
        sb.append("/1");
        int codeNum = 1;
        for (int i = 0; i < zeroCounter; i++ ) {
            int b = readBit();
            sb.append(b);
            codeNum <<= 1;
            codeNum += b;
        }
        codeNum -= 1; 

        // Some of these are signed, so lets just calculate both and hope we don't
        // try to read a huge number as a signed value (which might overflow)
        int se = ((codeNum + 1) / 2) * ((codeNum % 2 == 0) ? -1 : 1);
        // The signed mapping takes codeNum 1, 2, 3, 4 to 1, -1, 2, -2. A codeNum of 6 becomes -3.
        return signed ? se : codeNum;
    }

    // unsigned Exp-golomb
    private int readUnsignedExpGolomb() {
        return readExpGolomb(false);
    }

    // signed Exp-golomb
    private int readSignedExpGolomb() {
        return readExpGolomb(true);
    }

    private int readBits(int n) {
        int r = 0;
        for (int i = 0; i < n; i++) {
            r <<= 1;
            r += readBit();
        }

        return r;
    }

    /**
     * Reads the most significant bit first, and pos counts bits. At pos 10 it reads byte 1 with
     * mask 0x20. Reading past the array throws, and decode reports that as -1.
     */
    private int readBit() {
        int shift = 8 - ((this.pos) & 0x07) - 1;
        int bit = 1 << shift;
        int index = (this.pos) >> 3;
        this.pos++;

        return ((this.data[index] & bit) == 0) ? 0 : 1;
    }

    /**
     * Consumes a scaling list only to keep pos in step. Once nextScale hits 0 no more bits are
     * read, and the last value repeats. Adding 256 keeps the modulo non-negative: last 8 with
     * delta -10 gives 254.
     */
    private int[] readScalingList(int size) {
        int[] scaling_list = new int[size];
        int lastScale = 8;
        int nextScale = 8;
        for (int j = 0; j < size; j++) {
            if (nextScale != 0 ) {
                int delta_scale = readSignedExpGolomb();
                nextScale = (lastScale + delta_scale + 256) % 256;
            }
            scaling_list[j] = (nextScale == 0) ? lastScale : nextScale;
            lastScale = scaling_list[j];
        }
        return scaling_list;
    }

}

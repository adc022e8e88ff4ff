package com.tencent.cloudgamesdk.player;

/**
 * Parses an H.264 SPS NAL unit starting at its header byte, with no start code. Width and height
 * remain 0 until decode returns 0.
 */
public class H264Parser {

    private byte[] data;
    public int width = 0;
    private int pos;
    public int height = 0;

    public H264Parser(byte[] data) {
        this.data = data;
    }

    /**
     * Returns 0 on success and -1 if any read throws, such as running past the end of data. The
     * size is the full macroblock grid, so a 1080-line stream reports 1088.
     */
    public int decode() {
        int ret = 0;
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
                // These profiles insert chroma, bit-depth and scaling-matrix fields at this point.
                // They are read only to reach the later fields at the right bit offset.
                int chroma_format_idc = readUnsignedExpGolomb();	// chroma_format_idc
                if (chroma_format_idc == 3) {
                    readBits(1);	// residual_colour_transform_flag
                }
                readUnsignedExpGolomb();	// bit_depth_luma - 8
                readUnsignedExpGolomb();	// bit_depth_chroma - 8
                readBits(1);	// transformbypass
                if (readBits(1) == 1) {	// seq_scaling_matrix_present
                    // The list count is 8, or 12 for chroma_format_idc 3. Lists 0 to 5 hold 16
                    // entries (4x4) and the rest hold 64 (8x8).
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
            // These reads exist to advance pos. Their order must follow the SPS syntax, or every
            // later value shifts.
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

            // Values are coded minus one, in 16-pixel macroblocks. A coded 44 means 45
            // macroblocks, which is 720 pixels.
            int pic_width_in_mbs = readUnsignedExpGolomb() + 1;
            int pic_height_in_mbs = readUnsignedExpGolomb() + 1;

            int frame_mbs_only_flag = readBits(1);	// frame_mbs_only_flag
            this.width = pic_width_in_mbs * 16;
            this.height = (2 - frame_mbs_only_flag) * pic_height_in_mbs * 16;

        } catch (Exception ex) {
            ret = -1;
            ex.printStackTrace(System.out);
        }
        return ret;
    }

    /**
     * Reads N zero bits, the terminating 1, and N suffix bits. For bits 011, N is 1 and the suffix
     * is 1, so codeNum is 0b11 - 1 = 2.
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
        int leadingZeroBits = 0;
        while (readBit() == 0) {
            sb.append('0');
            leadingZeroBits++;
        }
        sb.append("/1");
        int codeNum = 1;
        for (int i = 0; i < leadingZeroBits; i++ ) {
            int b = readBit();
            sb.append(b);
            codeNum <<= 1;
            codeNum += b;
        }
        codeNum -= 1; 

        // Some of these are signed, so lets just calculate both and hope we don't
        // try to read a huge number as a signed value (which might overflow)
        int se = ((codeNum + 1) / 2) * ((codeNum % 2 == 0) ? -1 : 1);
        // The signed form maps codeNum 1, 2, 3, 4 to 1, -1, 2, -2. A codeNum of 2 returns -1.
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
     * Reads bits most significant first from bit index pos. At pos 10 it uses byte 1 and mask
     * 0x20. An index past the array throws, which decode turns into -1.
     */
    private int readBit() {
        int shift = 8 - ((this.pos) & 0x07) - 1;
        int bit = 1 << shift;
        int index = (this.pos) >> 3;
        this.pos++;

        return ((this.data[index] & bit) == 0) ? 0 : 1;
    }

    /**
     * Consumes a scaling list only to advance pos. When nextScale reaches 0, no further bits are
     * read and lastScale repeats. Adding 256 keeps the result non-negative: 8 + (-10) gives 254.
     */
    private int[] readScalingList(int size) {
        int[] scaling_list = new int[size];
        int lastScale = 8;
        int nextScale = 8;
        for (int j = 0; j < size; j++) {
            if (0 != nextScale) {
                int delta_scale = readSignedExpGolomb();
                nextScale = (lastScale + delta_scale + 256) % 256;
            }
            scaling_list[j] = (nextScale == 0) ? lastScale: nextScale;
            lastScale = scaling_list[j];
        }
        return scaling_list;
    }

}

/*
 * Holds 75 fixed int arrays and a set of int positions that pick single entries out of 15 of them.
 * Every field is a blank final filled in once by the static initializer when the class is first
 * initialized, and nothing in the class reads or alters a value after that. A caller uses an array
 * to name a group of values and an ATTRS_n_INDEX_k field to reach one entry of ATTRS_n. Each such
 * field holds k, so ATTRS_n[ATTRS_n_INDEX_k] is entry k counting from zero. Arrays and positions
 * stay in step only while both are edited together.
 */
package app.ui.res;

/**
 * Attribute id arrays for styled attributes, each followed by the positions of
 * single attributes inside that array.
 */
public abstract class StyleableIds {

    /**
     * Each array field is a blank final, so the Java compiler requires the static block to assign
     * it exactly once, and a missing or second assignment fails to compile. Final fixes only which
     * array the field refers to, so every caller reading the field gets the same array object.
     */
    public static final int[] ATTRS_1;
    public static final int[] ATTRS_2;
    public static final int[] ATTRS_3;
    public static final int[] ATTRS_4;
    public static final int[] ATTRS_5;
    public static final int[] ATTRS_6;
    public static final int[] ATTRS_7;
    public static final int[] ATTRS_8;
    public static final int[] ATTRS_9;
    public static final int[] ATTRS_10;
    public static final int[] ATTRS_11;
    public static final int[] ATTRS_12;
    public static final int[] ATTRS_13;
    public static final int[] ATTRS_14;
    public static final int[] ATTRS_15;
    public static final int[] ATTRS_16;
    /**
     * ATTRS_17 is the first of the 15 arrays that get position constants below. The others are
     * ATTRS_27, 29, 43, 51, 53, 54, 56, 62, 65, 66, 67, 68, 69 and 72, and the other 60 arrays
     * have no named positions here.
     */
    public static final int[] ATTRS_17;
    public static final int[] ATTRS_18;
    public static final int[] ATTRS_19;
    public static final int[] ATTRS_20;
    public static final int[] ATTRS_21;
    public static final int[] ATTRS_22;
    public static final int[] ATTRS_23;
    public static final int[] ATTRS_24;
    public static final int[] ATTRS_25;
    public static final int[] ATTRS_26;
    /**
     * ATTRS_27 has 25 entries but constants for only some of them, so its length has to come from
     * ATTRS_27.length rather than from the highest constant.
     */
    public static final int[] ATTRS_27;
    /**
     * None of ATTRS_28's seven values occurs in ATTRS_27, although each lies between neighbouring
     * values there: 2130969089 and 2130969096, or 2130969103 and 2130969105.
     */
    public static final int[] ATTRS_28;
    public static final int[] ATTRS_29;
    public static final int[] ATTRS_30;
    public static final int[] ATTRS_31;
    public static final int[] ATTRS_32;
    public static final int[] ATTRS_33;
    public static final int[] ATTRS_34;
    public static final int[] ATTRS_35;
    public static final int[] ATTRS_36;
    public static final int[] ATTRS_37;
    public static final int[] ATTRS_38;
    public static final int[] ATTRS_39;
    public static final int[] ATTRS_40;
    public static final int[] ATTRS_41;
    public static final int[] ATTRS_42;
    public static final int[] ATTRS_43;
    public static final int[] ATTRS_44;
    public static final int[] ATTRS_45;
    public static final int[] ATTRS_46;
    public static final int[] ATTRS_47;
    public static final int[] ATTRS_48;
    public static final int[] ATTRS_49;
    public static final int[] ATTRS_50;
    public static final int[] ATTRS_51;
    public static final int[] ATTRS_52;
    public static final int[] ATTRS_53;
    public static final int[] ATTRS_54;
    public static final int[] ATTRS_55;
    public static final int[] ATTRS_56;
    public static final int[] ATTRS_57;
    public static final int[] ATTRS_58;
    public static final int[] ATTRS_59;
    public static final int[] ATTRS_60;
    public static final int[] ATTRS_61;
    public static final int[] ATTRS_62;
    public static final int[] ATTRS_63;
    public static final int[] ATTRS_64;
    /**
     * ATTRS_65 ends with 2130970320, which is also the last entry of ATTRS_66. The value sits at
     * position 21 in one array and 44 in the other, so each array keeps its own constant for it.
     */
    public static final int[] ATTRS_65;
    public static final int[] ATTRS_66;
    public static final int[] ATTRS_67;
    public static final int[] ATTRS_68;
    public static final int[] ATTRS_69;
    public static final int[] ATTRS_70;
    public static final int[] ATTRS_71;
    public static final int[] ATTRS_72;
    public static final int[] ATTRS_73;
    public static final int[] ATTRS_74;
    /**
     * Every value of ATTRS_75 except 2130969109 and 2130969112 also appears in ATTRS_27, but at
     * different positions. For example, 2130969089 is at 1 here and at 10 there.
     */
    public static final int[] ATTRS_75;

    /**
     * These position constants are assigned in the static block, not in their declarations, so by
     * the Java rules they are not compile-time constants. Another class that reads one gets no
     * inlined number, the read triggers initialization of this class, and none of them can serve
     * as a switch case label. ATTRS_17's eight constants cover all eight of its entries.
     */
    public static final int ATTRS_17_INDEX_0;
    public static final int ATTRS_17_INDEX_1;
    public static final int ATTRS_17_INDEX_2;
    public static final int ATTRS_17_INDEX_3;
    public static final int ATTRS_17_INDEX_4;
    public static final int ATTRS_17_INDEX_5;
    public static final int ATTRS_17_INDEX_6;
    public static final int ATTRS_17_INDEX_7;

    /**
     * Constants exist for positions 0 to 5, 9 to 11 and 15 to 21. Positions 6 to 8, 12 to 14 and
     * 22 to 24 of the 25-entry array have none, so those entries can be reached only with a
     * literal index.
     */
    public static final int ATTRS_27_INDEX_0;
    public static final int ATTRS_27_INDEX_1;
    public static final int ATTRS_27_INDEX_2;
    public static final int ATTRS_27_INDEX_3;
    public static final int ATTRS_27_INDEX_4;
    public static final int ATTRS_27_INDEX_5;
    public static final int ATTRS_27_INDEX_9;
    public static final int ATTRS_27_INDEX_10;
    public static final int ATTRS_27_INDEX_11;
    public static final int ATTRS_27_INDEX_15;
    public static final int ATTRS_27_INDEX_16;
    public static final int ATTRS_27_INDEX_17;
    public static final int ATTRS_27_INDEX_18;
    public static final int ATTRS_27_INDEX_19;
    public static final int ATTRS_27_INDEX_20;
    public static final int ATTRS_27_INDEX_21;

    /**
     * The constants cover every position of ATTRS_29, from 0 for its first entry to 30 for its
     * last of 31.
     */
    public static final int ATTRS_29_INDEX_0;
    public static final int ATTRS_29_INDEX_1;
    public static final int ATTRS_29_INDEX_2;
    public static final int ATTRS_29_INDEX_3;
    public static final int ATTRS_29_INDEX_4;
    public static final int ATTRS_29_INDEX_5;
    public static final int ATTRS_29_INDEX_6;
    public static final int ATTRS_29_INDEX_7;
    public static final int ATTRS_29_INDEX_8;
    public static final int ATTRS_29_INDEX_9;
    public static final int ATTRS_29_INDEX_10;
    public static final int ATTRS_29_INDEX_11;
    public static final int ATTRS_29_INDEX_12;
    public static final int ATTRS_29_INDEX_13;
    public static final int ATTRS_29_INDEX_14;
    public static final int ATTRS_29_INDEX_15;
    public static final int ATTRS_29_INDEX_16;
    public static final int ATTRS_29_INDEX_17;
    public static final int ATTRS_29_INDEX_18;
    public static final int ATTRS_29_INDEX_19;
    public static final int ATTRS_29_INDEX_20;
    public static final int ATTRS_29_INDEX_21;
    public static final int ATTRS_29_INDEX_22;
    public static final int ATTRS_29_INDEX_23;
    public static final int ATTRS_29_INDEX_24;
    public static final int ATTRS_29_INDEX_25;
    public static final int ATTRS_29_INDEX_26;
    public static final int ATTRS_29_INDEX_27;
    public static final int ATTRS_29_INDEX_28;
    public static final int ATTRS_29_INDEX_29;
    public static final int ATTRS_29_INDEX_30;

    /**
     * ATTRS_43 has exactly two entries, so only these two positions are valid. Any larger index
     * throws ArrayIndexOutOfBoundsException.
     */
    public static final int ATTRS_43_INDEX_0;
    public static final int ATTRS_43_INDEX_1;

    /**
     * The constants cover all seven entries of ATTRS_51.
     */
    public static final int ATTRS_51_INDEX_0;
    public static final int ATTRS_51_INDEX_1;
    public static final int ATTRS_51_INDEX_2;
    public static final int ATTRS_51_INDEX_3;
    public static final int ATTRS_51_INDEX_4;
    public static final int ATTRS_51_INDEX_5;
    public static final int ATTRS_51_INDEX_6;

    /**
     * The constants cover all 20 entries of ATTRS_53. Its values skip 2130969843 and 2130969854,
     * so from position 7 on, a position is no longer the offset from the first value.
     */
    public static final int ATTRS_53_INDEX_0;
    public static final int ATTRS_53_INDEX_1;
    public static final int ATTRS_53_INDEX_2;
    public static final int ATTRS_53_INDEX_3;
    public static final int ATTRS_53_INDEX_4;
    public static final int ATTRS_53_INDEX_5;
    public static final int ATTRS_53_INDEX_6;
    public static final int ATTRS_53_INDEX_7;
    public static final int ATTRS_53_INDEX_8;
    public static final int ATTRS_53_INDEX_9;
    public static final int ATTRS_53_INDEX_10;
    public static final int ATTRS_53_INDEX_11;
    public static final int ATTRS_53_INDEX_12;
    public static final int ATTRS_53_INDEX_13;
    public static final int ATTRS_53_INDEX_14;
    public static final int ATTRS_53_INDEX_15;
    public static final int ATTRS_53_INDEX_16;
    public static final int ATTRS_53_INDEX_17;
    public static final int ATTRS_53_INDEX_18;
    public static final int ATTRS_53_INDEX_19;

    /**
     * Both entries of ATTRS_54 have a constant.
     */
    public static final int ATTRS_54_INDEX_0;
    public static final int ATTRS_54_INDEX_1;

    /**
     * The constants cover all six entries of ATTRS_56.
     */
    public static final int ATTRS_56_INDEX_0;
    public static final int ATTRS_56_INDEX_1;
    public static final int ATTRS_56_INDEX_2;
    public static final int ATTRS_56_INDEX_3;
    public static final int ATTRS_56_INDEX_4;
    public static final int ATTRS_56_INDEX_5;

    /**
     * The constants cover all ten entries of ATTRS_62.
     */
    public static final int ATTRS_62_INDEX_0;
    public static final int ATTRS_62_INDEX_1;
    public static final int ATTRS_62_INDEX_2;
    public static final int ATTRS_62_INDEX_3;
    public static final int ATTRS_62_INDEX_4;
    public static final int ATTRS_62_INDEX_5;
    public static final int ATTRS_62_INDEX_6;
    public static final int ATTRS_62_INDEX_7;
    public static final int ATTRS_62_INDEX_8;
    public static final int ATTRS_62_INDEX_9;

    /**
     * Positions 0 to 15 and 21 have constants. Positions 16 to 20 of the 22-entry array have none.
     */
    public static final int ATTRS_65_INDEX_0;
    public static final int ATTRS_65_INDEX_1;
    public static final int ATTRS_65_INDEX_2;
    public static final int ATTRS_65_INDEX_3;
    public static final int ATTRS_65_INDEX_4;
    public static final int ATTRS_65_INDEX_5;
    public static final int ATTRS_65_INDEX_6;
    public static final int ATTRS_65_INDEX_7;
    public static final int ATTRS_65_INDEX_8;
    public static final int ATTRS_65_INDEX_9;
    public static final int ATTRS_65_INDEX_10;
    public static final int ATTRS_65_INDEX_11;
    public static final int ATTRS_65_INDEX_12;
    public static final int ATTRS_65_INDEX_13;
    public static final int ATTRS_65_INDEX_14;
    public static final int ATTRS_65_INDEX_15;
    public static final int ATTRS_65_INDEX_21;

    /**
     * Every position of the 45-entry array from 0 to 44 has a constant except 23, 25, 35 and 36.
     */
    public static final int ATTRS_66_INDEX_0;
    public static final int ATTRS_66_INDEX_1;
    public static final int ATTRS_66_INDEX_2;
    public static final int ATTRS_66_INDEX_3;
    public static final int ATTRS_66_INDEX_4;
    public static final int ATTRS_66_INDEX_5;
    public static final int ATTRS_66_INDEX_6;
    public static final int ATTRS_66_INDEX_7;
    public static final int ATTRS_66_INDEX_8;
    public static final int ATTRS_66_INDEX_9;
    public static final int ATTRS_66_INDEX_10;
    public static final int ATTRS_66_INDEX_11;
    public static final int ATTRS_66_INDEX_12;
    public static final int ATTRS_66_INDEX_13;
    public static final int ATTRS_66_INDEX_14;
    public static final int ATTRS_66_INDEX_15;
    public static final int ATTRS_66_INDEX_16;
    public static final int ATTRS_66_INDEX_17;
    public static final int ATTRS_66_INDEX_18;
    public static final int ATTRS_66_INDEX_19;
    public static final int ATTRS_66_INDEX_20;
    public static final int ATTRS_66_INDEX_21;
    public static final int ATTRS_66_INDEX_22;
    public static final int ATTRS_66_INDEX_24;
    public static final int ATTRS_66_INDEX_26;
    public static final int ATTRS_66_INDEX_27;
    public static final int ATTRS_66_INDEX_28;
    public static final int ATTRS_66_INDEX_29;
    public static final int ATTRS_66_INDEX_30;
    public static final int ATTRS_66_INDEX_31;
    public static final int ATTRS_66_INDEX_32;
    public static final int ATTRS_66_INDEX_33;
    public static final int ATTRS_66_INDEX_34;
    public static final int ATTRS_66_INDEX_37;
    public static final int ATTRS_66_INDEX_38;
    public static final int ATTRS_66_INDEX_39;
    public static final int ATTRS_66_INDEX_40;
    public static final int ATTRS_66_INDEX_41;
    public static final int ATTRS_66_INDEX_42;
    public static final int ATTRS_66_INDEX_43;
    public static final int ATTRS_66_INDEX_44;

    /**
     * ATTRS_67 has one entry, so 0 is its only valid position.
     */
    public static final int ATTRS_67_INDEX_0;

    /**
     * ATTRS_68 likewise has one entry and one valid position.
     */
    public static final int ATTRS_68_INDEX_0;

    /**
     * The constants cover all 16 entries of ATTRS_69.
     */
    public static final int ATTRS_69_INDEX_0;
    public static final int ATTRS_69_INDEX_1;
    public static final int ATTRS_69_INDEX_2;
    public static final int ATTRS_69_INDEX_3;
    public static final int ATTRS_69_INDEX_4;
    public static final int ATTRS_69_INDEX_5;
    public static final int ATTRS_69_INDEX_6;
    public static final int ATTRS_69_INDEX_7;
    public static final int ATTRS_69_INDEX_8;
    public static final int ATTRS_69_INDEX_9;
    public static final int ATTRS_69_INDEX_10;
    public static final int ATTRS_69_INDEX_11;
    public static final int ATTRS_69_INDEX_12;
    public static final int ATTRS_69_INDEX_13;
    public static final int ATTRS_69_INDEX_14;
    public static final int ATTRS_69_INDEX_15;

    /**
     * No constant exists for position 0 or 9, or for 28 to 30. The highest constant, 27, stops
     * three short of the last of the 31 entries.
     */
    public static final int ATTRS_72_INDEX_1;
    public static final int ATTRS_72_INDEX_2;
    public static final int ATTRS_72_INDEX_3;
    public static final int ATTRS_72_INDEX_4;
    public static final int ATTRS_72_INDEX_5;
    public static final int ATTRS_72_INDEX_6;
    public static final int ATTRS_72_INDEX_7;
    public static final int ATTRS_72_INDEX_8;
    public static final int ATTRS_72_INDEX_10;
    public static final int ATTRS_72_INDEX_11;
    public static final int ATTRS_72_INDEX_12;
    public static final int ATTRS_72_INDEX_13;
    public static final int ATTRS_72_INDEX_14;
    public static final int ATTRS_72_INDEX_15;
    public static final int ATTRS_72_INDEX_16;
    public static final int ATTRS_72_INDEX_17;
    public static final int ATTRS_72_INDEX_18;
    public static final int ATTRS_72_INDEX_19;
    public static final int ATTRS_72_INDEX_20;
    public static final int ATTRS_72_INDEX_21;
    public static final int ATTRS_72_INDEX_22;
    public static final int ATTRS_72_INDEX_23;
    public static final int ATTRS_72_INDEX_24;
    public static final int ATTRS_72_INDEX_25;
    public static final int ATTRS_72_INDEX_26;
    public static final int ATTRS_72_INDEX_27;

    static {
        // Entries in every array run in strictly ascending order. A position constant is an offset
        // into that order, so inserting or removing a value shifts every later entry and leaves
        // the matching constants pointing at a different value. ATTRS_1 has 29 entries.
        ATTRS_1 = new int[]{2130968664, 2130968671, 2130968672, 2130968943, 2130968944, 2130968945, 2130968946, 2130968947,
                2130968948, 2130969006, 2130969075, 2130969076, 2130969140, 2130969321, 2130969329, 2130969335,
                2130969336, 2130969344, 2130969365, 2130969395, 2130969542, 2130969717, 2130969789, 2130969810,
                2130969811, 2130970073, 2130970077, 2130970229, 2130970243};
        // The single value 16842931 is also the first entry of ATTRS_41.
        ATTRS_2 = new int[]{16842931};
        // The single value 16843071 also appears in ATTRS_20, ATTRS_59, ATTRS_66 and ATTRS_72, at
        // positions 0, 2, 10 and 13 respectively.
        ATTRS_3 = new int[]{16843071};
        // A zero-length array, so any index into it throws ArrayIndexOutOfBoundsException, and no
        // position constant refers to it. ATTRS_11 is built the same way.
        ATTRS_4 = new int[0];
        // Every value here except 2130968850 also appears in ATTRS_1.
        ATTRS_5 = new int[]{2130968664, 2130968671, 2130968850, 2130969321, 2130970077, 2130970243};
        ATTRS_6 = new int[]{2130969208, 2130969371};
        ATTRS_7 = new int[]{16842994, 2130968745, 2130968748, 2130969514, 2130969518, 2130969712, 2130969959, 2130969967};
        ATTRS_8 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
        // 16843161 is also the whole of ATTRS_61 and the first entry of ATTRS_10, so it sits at
        // position 1 here and 0 in the other two.
        ATTRS_9 = new int[]{16842960, 16843161};
        ATTRS_10 = new int[]{16843161, 16843849, 16843850, 16843851};
        ATTRS_11 = new int[0];
        ATTRS_12 = new int[]{16843033, 2130970040, 2130970226, 2130970227};
        ATTRS_13 = new int[]{16843074, 2130970220, 2130970221, 2130970222};
        ATTRS_14 = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
        ATTRS_15 = new int[]{16842804, 2130968657, 2130968658, 2130968659, 2130968660, 2130968661, 2130969117, 2130969118,
                2130969119, 2130969120, 2130969122, 2130969123, 2130969124, 2130969125, 2130969144, 2130969252,
                2130969289, 2130969298, 2130969425, 2130969506, 2130970137, 2130970192};
        ATTRS_16 = new int[]{16842839, 16842926, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584,
                2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968591, 2130968593,
                2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601,
                2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609,
                2130968610, 2130968611, 2130968617, 2130968624, 2130968625, 2130968626, 2130968627, 2130968655,
                2130968717, 2130968737, 2130968738, 2130968739, 2130968740, 2130968741, 2130968750, 2130968751,
                2130968796, 2130968807, 2130968863, 2130968865, 2130968866, 2130968868, 2130968869, 2130968870,
                2130968871, 2130968896, 2130968898, 2130968920, 2130968958, 2130969066, 2130969071, 2130969072,
                2130969078, 2130969083, 2130969130, 2130969131, 2130969136, 2130969137, 2130969139, 2130969335,
                2130969359, 2130969509, 2130969510, 2130969511, 2130969512, 2130969519, 2130969520, 2130969521,
                2130969522, 2130969523, 2130969524, 2130969525, 2130969526, 2130969527, 2130969756, 2130969757,
                2130969758, 2130969787, 2130969790, 2130969824, 2130969826, 2130969827, 2130969828, 2130969917,
                2130969923, 2130969925, 2130969926, 2130970005, 2130970006, 2130970099, 2130970160, 2130970162,
                2130970163, 2130970164, 2130970166, 2130970167, 2130970168, 2130970169, 2130970180, 2130970181,
                2130970249, 2130970250, 2130970252, 2130970253, 2130970334, 2130970351, 2130970352, 2130970353,
                2130970354, 2130970355, 2130970356, 2130970357, 2130970358, 2130970359, 2130970360};
        // ATTRS_17[ATTRS_17_INDEX_5] reads the sixth entry, 16843395.
        ATTRS_17 = new int[]{16843122, 16843124, 16843126, 16843362, 16843363, 16843395, 16843436, 16843437};
        ATTRS_18 = new int[]{2130968633};
        ATTRS_19 = new int[]{2130969823, 2130969944};
        ATTRS_20 = new int[]{16843071, 16843072, 2130968754, 2130968755, 2130968756, 2130968758, 2130968759, 2130968760,
                2130968949, 2130968950, 2130968952, 2130968953, 2130968955};
        ATTRS_21 = new int[]{2130968772, 2130968773, 2130968774, 2130968775, 2130968776, 2130968777, 2130968778, 2130968779};
        ATTRS_22 = new int[]{16843016, 2130968793, 2130968794, 2130968795};
        ATTRS_23 = new int[]{2130968978, 2130968979, 2130968980, 2130968981, 2130968982, 2130968983, 2130968984, 2130968985,
                2130968986, 2130968987, 2130968988, 2130968989, 2130968990, 2130968991, 2130968992, 2130968993,
                2130968994, 2130969814, 2130969815, 2130969817};
        ATTRS_24 = new int[]{16843173, 16843551, 16844359, 2130968634, 2130969420};
        ATTRS_25 = new int[]{16843015, 2130968742, 2130968752, 2130968753};
        ATTRS_26 = new int[]{2130968781, 2130968782, 2130968783, 2130968784, 2130968785, 2130968786, 2130968787, 2130968788,
                2130968789, 2130968790};
        // Positions run 16842965 to 16842969 at 0 to 4, 2130969084 to 2130969089 at 5 to 10,
        // 2130969096 to 2130969103 at 11 to 18, 2130969105 to 2130969108 at 19 to 22, and
        // 2130969110 and 2130969111 at 23 and 24.
        ATTRS_27 = new int[]{16842965, 16842966, 16842967, 16842968, 16842969, 2130969084, 2130969085, 2130969086, 2130969087,
                2130969088, 2130969089, 2130969096, 2130969097, 2130969098, 2130969099, 2130969100, 2130969101,
                2130969102, 2130969103, 2130969105, 2130969106, 2130969107, 2130969108, 2130969110, 2130969111};
        ATTRS_28 = new int[]{2130969090, 2130969091, 2130969092, 2130969093, 2130969094, 2130969095, 2130969104};
        // The two leading values take positions 0 and 1, so 2130969031 is at position 2. From
        // there the run skips six values, which places 2130969047 at position 15.
        ATTRS_29 = new int[]{16842996, 16842997, 2130969031, 2130969032, 2130969033, 2130969034, 2130969035, 2130969036,
                2130969037, 2130969039, 2130969040, 2130969041, 2130969042, 2130969043, 2130969044, 2130969047,
                2130969050, 2130969051, 2130969052, 2130969053, 2130969054, 2130969055, 2130969056, 2130969057,
                2130969058, 2130969059, 2130969060, 2130969061, 2130969062, 2130969064, 2130969065};
        ATTRS_30 = new int[]{2130968650, 2130968651, 2130968692, 2130968862, 2130969121, 2130969308, 2130970004, 2130970204};
        ATTRS_31 = new int[]{2130969172, 2130969173, 2130969174, 2130969175, 2130969176, 2130969177, 2130969178, 2130969179,
                2130969180, 2130969181, 2130969182, 2130969183, 2130969184, 2130969185, 2130969186, 2130969187,
                2130969188, 2130969189, 2130969190, 2130969191, 2130969192, 2130969193, 2130969194, 2130969195,
                2130969196, 2130969197, 2130969198, 2130969199, 2130969200};
        ATTRS_32 = new int[]{16842766, 2130968673, 2130968674, 2130968716, 2130969140, 2130969158, 2130969234, 2130969235,
                2130969236, 2130969237, 2130969238, 2130969239, 2130969240, 2130969241, 2130969242, 2130969243,
                2130969244, 2130969327, 2130969343, 2130969640, 2130969807, 2130969872, 2130969933, 2130969941,
                2130969954, 2130970324};
        ATTRS_33 = new int[]{2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296};
        ATTRS_34 = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969288, 2130969297, 2130969298, 2130969299,
                2130970307};
        ATTRS_35 = new int[]{16842755, 16842960, 16842961};
        // Holds the values of ATTRS_35 without 16842960. As a result, 16842961 sits at position 1
        // here but at position 2 in ATTRS_35.
        ATTRS_36 = new int[]{16842755, 16842961};
        ATTRS_37 = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
                16844049, 16844050, 16844051};
        ATTRS_38 = new int[]{16843173, 16844052};
        ATTRS_39 = new int[]{2130969528, 2130969529, 2130969530, 2130969531, 2130969532, 2130969533, 2130969534, 2130969535,
                2130969536, 2130969537, 2130969538, 2130969539, 2130969540, 2130969541};
        ATTRS_40 = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130969076, 2130969081, 2130969645, 2130969952};
        ATTRS_41 = new int[]{16842931, 16842996, 16842997, 16843137};
        ATTRS_42 = new int[]{2130969567, 2130969568, 2130969569, 2130969570, 2130969571, 2130969572, 2130969573, 2130969574,
                2130969575, 2130969576, 2130969577, 2130969578, 2130969579, 2130969580, 2130969814, 2130969815,
                2130969817};
        // These two values are also the last two of ATTRS_17, where they sit at positions 6 and 7
        // instead of 0 and 1.
        ATTRS_43 = new int[]{16843436, 16843437};
        ATTRS_44 = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
        ATTRS_45 = new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
                16843235, 16843236, 16843237, 16843375, 2130968592, 2130968612, 2130968614, 2130968635, 2130968942,
                2130969352, 2130969353, 2130969732, 2130969948, 2130970255};
        ATTRS_46 = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969806, 2130970067};
        ATTRS_47 = new int[]{2130969720, 2130969721};
        ATTRS_48 = new int[]{16843126, 16843465, 2130969744};
        ATTRS_49 = new int[]{2130970052};
        ATTRS_50 = new int[]{2130969812, 2130969813, 2130969816};
        ATTRS_51 = new int[]{2130969829, 2130969830, 2130969831, 2130969832, 2130969833, 2130969834, 2130969835};
        ATTRS_52 = new int[]{2130969747, 2130969754};
        ATTRS_53 = new int[]{2130969836, 2130969837, 2130969838, 2130969839, 2130969840, 2130969841, 2130969842, 2130969844,
                2130969845, 2130969846, 2130969847, 2130969848, 2130969849, 2130969850, 2130969851, 2130969852,
                2130969853, 2130969855, 2130969856, 2130969857};
        // Holds exactly the two values missing from ATTRS_53's run from 2130969836 to 2130969857,
        // so the two arrays share no value.
        ATTRS_54 = new int[]{2130969843, 2130969854};
        ATTRS_55 = new int[]{16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968639, 2130968640,
                2130968656, 2130968663, 2130968673, 2130968843, 2130968932, 2130969022, 2130969310, 2130969318,
                2130969328, 2130969354, 2130969428, 2130969821, 2130969822, 2130969914, 2130969915, 2130969916,
                2130970072, 2130970081, 2130970325, 2130970341};
        // Holds exactly the six values skipped by ATTRS_29's run from 2130969031 to 2130969065, so
        // these two arrays share no value either.
        ATTRS_56 = new int[]{2130969038, 2130969045, 2130969046, 2130969048, 2130969049, 2130969063};
        ATTRS_57 = new int[]{16842766, 16842788, 16842927, 16843078, 16843486, 16843487, 2130969313, 2130969314, 2130969421,
                2130969422, 2130969658, 2130969972, 2130969973, 2130969974, 2130969975, 2130969976, 2130969977,
                2130969978, 2130969979, 2130969980, 2130969981, 2130969982, 2130969983, 2130969984, 2130969985,
                2130969986, 2130969987, 2130969988, 2130969989, 2130969990, 2130969991, 2130969992, 2130970205,
                2130970206, 2130970211, 2130970212, 2130970213, 2130970217, 2130970218, 2130970219, 2130970223,
                2130970224, 2130970225, 2130970287, 2130970288, 2130970289, 2130970294};
        ATTRS_58 = new int[]{2130969879, 2130969880, 2130969881, 2130969882, 2130969883, 2130969884, 2130969885, 2130969886,
                2130969887, 2130969888, 2130969889, 2130969890, 2130969891, 2130969892, 2130969893, 2130969894,
                2130969895, 2130969896, 2130969897, 2130969898, 2130969899, 2130969900, 2130969901, 2130969902,
                2130969903, 2130969904, 2130969905, 2130969906, 2130969907};
        ATTRS_59 = new int[]{16842927, 16842930, 16843071, 16843072, 16843126, 16843131, 16843362, 2130969789, 2130970014,
                2130970015, 2130970016, 2130970017, 2130970018, 2130970019, 2130970020, 2130970021, 2130970022,
                2130970023, 2130970024, 2130970025, 2130970026, 2130970027, 2130970028, 2130970029, 2130970030,
                2130970031, 2130970032, 2130970033, 2130970034};
        // Lists the same six values in the same order as ATTRS_8, but as a separate array
        // creation. ATTRS_60 == ATTRS_8 is therefore false while Arrays.equals reports them equal,
        // and writing to one leaves the other unchanged.
        ATTRS_60 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
        // Contains only 16843161, the second entry of ATTRS_9.
        ATTRS_61 = new int[]{16843161};
        ATTRS_62 = new int[]{16842927, 16843014, 2130970086, 2130970087, 2130970088, 2130970089, 2130970090, 2130970091,
                2130970092, 2130970093};
        ATTRS_63 = new int[]{16843044, 16843045, 16843074, 2130969958, 2130970013, 2130970095, 2130970096, 2130970100,
                2130970214, 2130970215, 2130970216, 2130970286, 2130970296, 2130970297};
        ATTRS_64 = new int[]{16842804, 2130970281, 2130970282, 2130970283, 2130970284, 2130970285};
        // Positions 16 to 20, which have no constants, hold 16844165, 2130969289, 2130969298,
        // 2130970137 and 2130970192.
        ATTRS_65 = new int[]{16842901, 16842902, 16842903, 16842904, 16842905, 16842906, 16842907, 16843105, 16843106,
                16843107, 16843108, 16843660, 16843692, 16843869, 16843958, 16843959, 16844165, 2130969289, 2130969298,
                2130970137, 2130970192, 2130970320};
        // The entries without constants are 16843101 at 23, 16843104 at 25, and 16843287 and
        // 16843288 at 35 and 36.
        ATTRS_66 = new int[]{16842901, 16842902, 16842903, 16842904, 16842905, 16842906, 16842907, 16842927, 16843039,
                16843040, 16843071, 16843072, 16843089, 16843090, 16843091, 16843092, 16843093, 16843094, 16843095,
                16843096, 16843097, 16843098, 16843099, 16843101, 16843103, 16843104, 16843105, 16843106, 16843107,
                16843108, 16843117, 16843118, 16843119, 16843120, 16843121, 16843287, 16843288, 16843660, 16843666,
                16843667, 16843692, 16843869, 16843958, 16843959, 2130970320};
        // 16842804 is also the first entry of ATTRS_14, ATTRS_15, ATTRS_55 and ATTRS_64.
        ATTRS_67 = new int[]{16842804};
        ATTRS_68 = new int[]{2130970328};
        ATTRS_69 = new int[]{2130970260, 2130970262, 2130970263, 2130970264, 2130970266, 2130970267, 2130970268, 2130970269,
                2130970270, 2130970272, 2130970273, 2130970274, 2130970275, 2130970276, 2130970277, 2130970280};
        // Holds exactly the five values skipped by ATTRS_69's run from 2130970260 to 2130970280,
        // so the two arrays share none.
        ATTRS_70 = new int[]{2130970261, 2130970265, 2130970271, 2130970278, 2130970279};
        ATTRS_71 = new int[]{16842927, 16843072, 2130968743, 2130968851, 2130968852, 2130968943, 2130968944, 2130968945,
                2130968946, 2130968947, 2130968948, 2130969542, 2130969544, 2130969635, 2130969646, 2130969714,
                2130969715, 2130969789, 2130970073, 2130970075, 2130970076, 2130970229, 2130970233, 2130970234,
                2130970235, 2130970236, 2130970237, 2130970238, 2130970240, 2130970241};
        // The first row fills positions 0 to 8, so 16842969 is at 8 and 16842970 at 9. The last
        // three values, 2130969749, 2130969752 and 2130970203, take positions 28 to 30.
        ATTRS_72 = new int[]{16842752, 16842851, 16842879, 16842964, 16842965, 16842966, 16842967, 16842968, 16842969,
                16842970, 16842972, 16842976, 16843033, 16843071, 16843072, 16843285, 16843432, 16843433, 16843434,
                16843685, 16843696, 16843697, 16843698, 16843699, 16843700, 16843840, 16843883, 16843884, 2130969749,
                2130969752, 2130970203};
        // The last two values, 2130968673 and 2130968674, also sit at positions 1 and 2 of
        // ATTRS_32.
        ATTRS_73 = new int[]{16842964, 2130968673, 2130968674};
        ATTRS_74 = new int[]{16842960, 16842994, 16842995};
        // ATTRS_75 has 13 entries and no position constants.
        ATTRS_75 = new int[]{2130969084, 2130969089, 2130969096, 2130969100, 2130969101, 2130969102, 2130969105, 2130969107,
                2130969108, 2130969109, 2130969110, 2130969111, 2130969112};

        // Each constant is set to the number in its own name. Nothing here compares these numbers
        // with array lengths, so a wrong number shows up at the caller as
        // ArrayIndexOutOfBoundsException or as a read of the wrong value.
        ATTRS_17_INDEX_0 = 0;
        ATTRS_17_INDEX_1 = 1;
        ATTRS_17_INDEX_2 = 2;
        ATTRS_17_INDEX_3 = 3;
        ATTRS_17_INDEX_4 = 4;
        ATTRS_17_INDEX_5 = 5;
        ATTRS_17_INDEX_6 = 6;
        ATTRS_17_INDEX_7 = 7;

        // Worked case: ATTRS_27_INDEX_9 reads 2130969088, and ATTRS_27_INDEX_11 reads 2130969096
        // because the array jumps from 2130969089 to 2130969096 between positions 10 and 11.
        ATTRS_27_INDEX_0 = 0;
        ATTRS_27_INDEX_1 = 1;
        ATTRS_27_INDEX_2 = 2;
        ATTRS_27_INDEX_3 = 3;
        ATTRS_27_INDEX_4 = 4;
        ATTRS_27_INDEX_5 = 5;
        ATTRS_27_INDEX_9 = 9;
        ATTRS_27_INDEX_10 = 10;
        ATTRS_27_INDEX_11 = 11;
        ATTRS_27_INDEX_15 = 15;
        ATTRS_27_INDEX_16 = 16;
        ATTRS_27_INDEX_17 = 17;
        ATTRS_27_INDEX_18 = 18;
        ATTRS_27_INDEX_19 = 19;
        ATTRS_27_INDEX_20 = 20;
        ATTRS_27_INDEX_21 = 21;

        // ATTRS_29_INDEX_30 equals ATTRS_29.length - 1 and reads 2130969065, the last entry.
        ATTRS_29_INDEX_0 = 0;
        ATTRS_29_INDEX_1 = 1;
        ATTRS_29_INDEX_2 = 2;
        ATTRS_29_INDEX_3 = 3;
        ATTRS_29_INDEX_4 = 4;
        ATTRS_29_INDEX_5 = 5;
        ATTRS_29_INDEX_6 = 6;
        ATTRS_29_INDEX_7 = 7;
        ATTRS_29_INDEX_8 = 8;
        ATTRS_29_INDEX_9 = 9;
        ATTRS_29_INDEX_10 = 10;
        ATTRS_29_INDEX_11 = 11;
        ATTRS_29_INDEX_12 = 12;
        ATTRS_29_INDEX_13 = 13;
        ATTRS_29_INDEX_14 = 14;
        ATTRS_29_INDEX_15 = 15;
        ATTRS_29_INDEX_16 = 16;
        ATTRS_29_INDEX_17 = 17;
        ATTRS_29_INDEX_18 = 18;
        ATTRS_29_INDEX_19 = 19;
        ATTRS_29_INDEX_20 = 20;
        ATTRS_29_INDEX_21 = 21;
        ATTRS_29_INDEX_22 = 22;
        ATTRS_29_INDEX_23 = 23;
        ATTRS_29_INDEX_24 = 24;
        ATTRS_29_INDEX_25 = 25;
        ATTRS_29_INDEX_26 = 26;
        ATTRS_29_INDEX_27 = 27;
        ATTRS_29_INDEX_28 = 28;
        ATTRS_29_INDEX_29 = 29;
        ATTRS_29_INDEX_30 = 30;

        // ATTRS_43_INDEX_0 reads 16843436, the same value that ATTRS_17[ATTRS_17_INDEX_6] returns.
        ATTRS_43_INDEX_0 = 0;
        ATTRS_43_INDEX_1 = 1;

        // ATTRS_51 holds seven consecutive values, so ATTRS_51_INDEX_6 reads 2130969829 + 6 =
        // 2130969835.
        ATTRS_51_INDEX_0 = 0;
        ATTRS_51_INDEX_1 = 1;
        ATTRS_51_INDEX_2 = 2;
        ATTRS_51_INDEX_3 = 3;
        ATTRS_51_INDEX_4 = 4;
        ATTRS_51_INDEX_5 = 5;
        ATTRS_51_INDEX_6 = 6;

        // Up to position 6 an entry is 2130969836 plus its position. ATTRS_53_INDEX_7 reads
        // 2130969844, one more than that rule gives, because 2130969843 is skipped.
        ATTRS_53_INDEX_0 = 0;
        ATTRS_53_INDEX_1 = 1;
        ATTRS_53_INDEX_2 = 2;
        ATTRS_53_INDEX_3 = 3;
        ATTRS_53_INDEX_4 = 4;
        ATTRS_53_INDEX_5 = 5;
        ATTRS_53_INDEX_6 = 6;
        ATTRS_53_INDEX_7 = 7;
        ATTRS_53_INDEX_8 = 8;
        ATTRS_53_INDEX_9 = 9;
        ATTRS_53_INDEX_10 = 10;
        ATTRS_53_INDEX_11 = 11;
        ATTRS_53_INDEX_12 = 12;
        ATTRS_53_INDEX_13 = 13;
        ATTRS_53_INDEX_14 = 14;
        ATTRS_53_INDEX_15 = 15;
        ATTRS_53_INDEX_16 = 16;
        ATTRS_53_INDEX_17 = 17;
        ATTRS_53_INDEX_18 = 18;
        ATTRS_53_INDEX_19 = 19;

        // ATTRS_54_INDEX_1 reads 2130969854, the second of the two values.
        ATTRS_54_INDEX_0 = 0;
        ATTRS_54_INDEX_1 = 1;

        // ATTRS_56_INDEX_5 reads 2130969063, the last of the six entries.
        ATTRS_56_INDEX_0 = 0;
        ATTRS_56_INDEX_1 = 1;
        ATTRS_56_INDEX_2 = 2;
        ATTRS_56_INDEX_3 = 3;
        ATTRS_56_INDEX_4 = 4;
        ATTRS_56_INDEX_5 = 5;

        // Positions 0 and 1 read 16842927 and 16843014, and positions 2 to 9 read 2130970086 to
        // 2130970093 in order.
        ATTRS_62_INDEX_0 = 0;
        ATTRS_62_INDEX_1 = 1;
        ATTRS_62_INDEX_2 = 2;
        ATTRS_62_INDEX_3 = 3;
        ATTRS_62_INDEX_4 = 4;
        ATTRS_62_INDEX_5 = 5;
        ATTRS_62_INDEX_6 = 6;
        ATTRS_62_INDEX_7 = 7;
        ATTRS_62_INDEX_8 = 8;
        ATTRS_62_INDEX_9 = 9;

        // ATTRS_65_INDEX_21 reads 2130970320, the last of the 22 entries.
        ATTRS_65_INDEX_0 = 0;
        ATTRS_65_INDEX_1 = 1;
        ATTRS_65_INDEX_2 = 2;
        ATTRS_65_INDEX_3 = 3;
        ATTRS_65_INDEX_4 = 4;
        ATTRS_65_INDEX_5 = 5;
        ATTRS_65_INDEX_6 = 6;
        ATTRS_65_INDEX_7 = 7;
        ATTRS_65_INDEX_8 = 8;
        ATTRS_65_INDEX_9 = 9;
        ATTRS_65_INDEX_10 = 10;
        ATTRS_65_INDEX_11 = 11;
        ATTRS_65_INDEX_12 = 12;
        ATTRS_65_INDEX_13 = 13;
        ATTRS_65_INDEX_14 = 14;
        ATTRS_65_INDEX_15 = 15;
        ATTRS_65_INDEX_21 = 21;

        // ATTRS_66_INDEX_24 reads 16843103, and the uncovered position 23 just before it holds
        // 16843101.
        ATTRS_66_INDEX_0 = 0;
        ATTRS_66_INDEX_1 = 1;
        ATTRS_66_INDEX_2 = 2;
        ATTRS_66_INDEX_3 = 3;
        ATTRS_66_INDEX_4 = 4;
        ATTRS_66_INDEX_5 = 5;
        ATTRS_66_INDEX_6 = 6;
        ATTRS_66_INDEX_7 = 7;
        ATTRS_66_INDEX_8 = 8;
        ATTRS_66_INDEX_9 = 9;
        ATTRS_66_INDEX_10 = 10;
        ATTRS_66_INDEX_11 = 11;
        ATTRS_66_INDEX_12 = 12;
        ATTRS_66_INDEX_13 = 13;
        ATTRS_66_INDEX_14 = 14;
        ATTRS_66_INDEX_15 = 15;
        ATTRS_66_INDEX_16 = 16;
        ATTRS_66_INDEX_17 = 17;
        ATTRS_66_INDEX_18 = 18;
        ATTRS_66_INDEX_19 = 19;
        ATTRS_66_INDEX_20 = 20;
        ATTRS_66_INDEX_21 = 21;
        ATTRS_66_INDEX_22 = 22;
        ATTRS_66_INDEX_24 = 24;
        ATTRS_66_INDEX_26 = 26;
        ATTRS_66_INDEX_27 = 27;
        ATTRS_66_INDEX_28 = 28;
        ATTRS_66_INDEX_29 = 29;
        ATTRS_66_INDEX_30 = 30;
        ATTRS_66_INDEX_31 = 31;
        ATTRS_66_INDEX_32 = 32;
        ATTRS_66_INDEX_33 = 33;
        ATTRS_66_INDEX_34 = 34;
        ATTRS_66_INDEX_37 = 37;
        ATTRS_66_INDEX_38 = 38;
        ATTRS_66_INDEX_39 = 39;
        ATTRS_66_INDEX_40 = 40;
        ATTRS_66_INDEX_41 = 41;
        ATTRS_66_INDEX_42 = 42;
        ATTRS_66_INDEX_43 = 43;
        ATTRS_66_INDEX_44 = 44;

        // ATTRS_67_INDEX_0 reads 16842804, the array's only entry.
        ATTRS_67_INDEX_0 = 0;

        // ATTRS_68_INDEX_0 reads 2130970328, the array's only entry.
        ATTRS_68_INDEX_0 = 0;

        // ATTRS_69 skips 2130970261 and 2130970265, so ATTRS_69_INDEX_4 reads 2130970266 rather
        // than 2130970264.
        ATTRS_69_INDEX_0 = 0;
        ATTRS_69_INDEX_1 = 1;
        ATTRS_69_INDEX_2 = 2;
        ATTRS_69_INDEX_3 = 3;
        ATTRS_69_INDEX_4 = 4;
        ATTRS_69_INDEX_5 = 5;
        ATTRS_69_INDEX_6 = 6;
        ATTRS_69_INDEX_7 = 7;
        ATTRS_69_INDEX_8 = 8;
        ATTRS_69_INDEX_9 = 9;
        ATTRS_69_INDEX_10 = 10;
        ATTRS_69_INDEX_11 = 11;
        ATTRS_69_INDEX_12 = 12;
        ATTRS_69_INDEX_13 = 13;
        ATTRS_69_INDEX_14 = 14;
        ATTRS_69_INDEX_15 = 15;

        // Numbering starts at 1: ATTRS_72_INDEX_1 reads 16842851, and ATTRS_72_INDEX_10 reads
        // 16842972 after the uncovered 16842970 at position 9.
        ATTRS_72_INDEX_1 = 1;
        ATTRS_72_INDEX_2 = 2;
        ATTRS_72_INDEX_3 = 3;
        ATTRS_72_INDEX_4 = 4;
        ATTRS_72_INDEX_5 = 5;
        ATTRS_72_INDEX_6 = 6;
        ATTRS_72_INDEX_7 = 7;
        ATTRS_72_INDEX_8 = 8;
        ATTRS_72_INDEX_10 = 10;
        ATTRS_72_INDEX_11 = 11;
        ATTRS_72_INDEX_12 = 12;
        ATTRS_72_INDEX_13 = 13;
        ATTRS_72_INDEX_14 = 14;
        ATTRS_72_INDEX_15 = 15;
        ATTRS_72_INDEX_16 = 16;
        ATTRS_72_INDEX_17 = 17;
        ATTRS_72_INDEX_18 = 18;
        ATTRS_72_INDEX_19 = 19;
        ATTRS_72_INDEX_20 = 20;
        ATTRS_72_INDEX_21 = 21;
        ATTRS_72_INDEX_22 = 22;
        ATTRS_72_INDEX_23 = 23;
        ATTRS_72_INDEX_24 = 24;
        ATTRS_72_INDEX_25 = 25;
        ATTRS_72_INDEX_26 = 26;
        ATTRS_72_INDEX_27 = 27;
    }
}

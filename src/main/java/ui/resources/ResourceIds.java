/*
 * Defines fixed lookup data and nothing else: int constants that name zero-based positions, then
 * int arrays whose entries are attribute ids. Every member is static, so callers reach them
 * through the class name rather than an instance. A position only means something together with
 * the array it is read from, which is why many constants share a value and the same id sits at
 * different indices in different arrays. Array entries fall into a lower band near 16.84 million
 * and an upper band near 2.13 billion. The constants are compile-time constants, while the arrays
 * are built once at class initialization, and nothing here checks a constant against an array's
 * length.
 */
package ui.resources;

/**
 * Attribute index constants and the attribute id arrays they index into.
 */
public abstract class ResourceIds {

    /**
     * Values repeat: ID_A0, ID_A7 and ID_A8 are all 9, so a value alone never shows which constant
     * or array was meant. Each is a static final int with a literal initializer, which the Java
     * compiler copies into every class that reads it; a changed value reaches those classes only
     * once they are recompiled.
     */
    public static final int ID_A0 = 9;
    public static final int ID_A1 = 8;
    public static final int ID_A3 = 2;
    public static final int ID_A4 = 4;
    /**
     * ID_A5 and ID_A6 both hold 1. Neighbors in name order are no guide to a value: in this group
     * ID_G5 is 7 but ID_H5 is 11, so each constant has to hold the exact position it names and
     * cannot be worked out from the one before it.
     */
    public static final int ID_A5 = 1;
    public static final int ID_A6 = 1;
    public static final int ID_A7 = 9;
    public static final int ID_A8 = 9;
    public static final int ID_A9 = 8;
    /**
     * ID_Aa through ID_Qa rise by one from 10 to 26 and continue ID_qa through ID_za, which run
     * from 0 to 9. Together these 27 names cover positions 0 to 26 with no gap, so an array read
     * at ID_Qa needs at least 27 entries.
     */
    public static final int ID_Aa = 10;
    public static final int ID_Ab = 18;
    /**
     * ID_Ac (72) and ID_Bc (73) are the largest values in the class, so an array read at them
     * needs at least 74 entries. IDS_hb has exactly 74, IDS_m4 has 76 and IDS_E has 127, while
     * reading IDS_a (29 entries) at either value throws ArrayIndexOutOfBoundsException.
     */
    public static final int ID_Ac = 72;
    public static final int ID_B0 = 10;
    public static final int ID_B1 = 9;
    /**
     * ID_B2 through ID_Y2 rise by one from 0 to 23, with every letter in between present.
     * Lowercase names with the same ending start elsewhere (ID_a2 is 34, ID_i2 is 0), so a shared
     * ending does not by itself fix a value's place.
     */
    public static final int ID_B2 = 0;
    /**
     * ID_B3 (3) through ID_K3 (12) rise by one, then ID_L3 jumps to 15. No name ending in 3 holds
     * 13 or 14, so values cannot be found by counting names.
     */
    public static final int ID_B3 = 3;
    public static final int ID_B4 = 5;
    public static final int ID_B5 = 2;
    public static final int ID_B6 = 2;
    public static final int ID_B7 = 10;
    public static final int ID_B8 = 10;
    public static final int ID_B9 = 9;
    public static final int ID_Ba = 11;
    public static final int ID_Bb = 19;
    public static final int ID_Bc = 73;
    public static final int ID_C0 = 11;
    public static final int ID_C1 = 10;
    public static final int ID_C2 = 1;
    public static final int ID_C3 = 4;
    public static final int ID_C4 = 6;
    public static final int ID_C5 = 3;
    public static final int ID_C6 = 3;
    public static final int ID_C7 = 11;
    public static final int ID_C8 = 11;
    public static final int ID_C9 = 10;
    public static final int ID_Ca = 12;
    public static final int ID_Cb = 20;
    public static final int ID_D0 = 12;
    public static final int ID_D1 = 11;
    public static final int ID_D2 = 2;
    public static final int ID_D3 = 5;
    public static final int ID_D5 = 4;
    public static final int ID_D6 = 4;
    public static final int ID_D7 = 12;
    public static final int ID_D8 = 12;
    public static final int ID_D9 = 11;
    public static final int ID_Da = 13;
    public static final int ID_Db = 21;
    /**
     * ID_Dc to ID_Fc hold 0 to 2 and ID_Ic to ID_Pc hold 0 to 7, while lowercase names ending in c
     * start at 44. Names with one ending therefore belong to several independent numberings.
     */
    public static final int ID_Dc = 0;
    public static final int ID_E0 = 13;
    public static final int ID_E1 = 12;
    public static final int ID_E2 = 3;
    public static final int ID_E3 = 6;
    /**
     * ID_E4 starts at 0 and the values climb to ID_U4 at 16, yet the names before it, ID_A4 to
     * ID_C4, hold 4 to 6. The next value after 16 is ID_V4 at 19, and no name ending in 4 holds 17
     * or 18.
     */
    public static final int ID_E4 = 0;
    public static final int ID_E5 = 5;
    public static final int ID_E7 = 13;
    public static final int ID_E9 = 12;
    public static final int ID_Ea = 14;
    public static final int ID_Eb = 22;
    public static final int ID_Ec = 1;
    public static final int ID_F0 = 14;
    public static final int ID_F1 = 13;
    public static final int ID_F2 = 4;
    public static final int ID_F3 = 7;
    public static final int ID_F4 = 1;
    public static final int ID_F5 = 6;
    public static final int ID_F7 = 14;
    public static final int ID_F8 = 0;
    public static final int ID_F9 = 13;
    public static final int ID_Fa = 15;
    public static final int ID_Fb = 23;
    public static final int ID_Fc = 2;
    /**
     * The single-letter names ID_G through ID_Z rise by one from 0 to 19. The lowercase single
     * letters restart twice: ID_l to ID_t cover 0 to 8, and ID_w to ID_y cover 0 to 2.
     */
    public static final int ID_G = 0;
    public static final int ID_G0 = 15;
    public static final int ID_G1 = 14;
    public static final int ID_G2 = 5;
    public static final int ID_G3 = 8;
    public static final int ID_G4 = 2;
    public static final int ID_G5 = 7;
    public static final int ID_G7 = 15;
    public static final int ID_G8 = 3;
    public static final int ID_G9 = 14;
    public static final int ID_Ga = 16;
    public static final int ID_Gb = 24;
    public static final int ID_H = 1;
    public static final int ID_H0 = 16;
    public static final int ID_H1 = 15;
    public static final int ID_H2 = 6;
    public static final int ID_H3 = 9;
    public static final int ID_H4 = 3;
    public static final int ID_H5 = 11;
    public static final int ID_H7 = 16;
    public static final int ID_H8 = 4;
    public static final int ID_H9 = 15;
    public static final int ID_Ha = 17;
    public static final int ID_Hb = 25;
    public static final int ID_I = 2;
    public static final int ID_I1 = 16;
    public static final int ID_I2 = 7;
    public static final int ID_I3 = 10;
    public static final int ID_I4 = 4;
    public static final int ID_I5 = 12;
    public static final int ID_I7 = 17;
    public static final int ID_I8 = 7;
    public static final int ID_I9 = 16;
    public static final int ID_Ia = 18;
    public static final int ID_Ib = 26;
    public static final int ID_Ic = 0;
    public static final int ID_J = 3;
    public static final int ID_J0 = 0;
    public static final int ID_J1 = 17;
    public static final int ID_J2 = 8;
    public static final int ID_J3 = 11;
    public static final int ID_J4 = 5;
    public static final int ID_J7 = 18;
    public static final int ID_J8 = 8;
    public static final int ID_J9 = 17;
    public static final int ID_Ja = 19;
    public static final int ID_Jb = 27;
    public static final int ID_Jc = 1;
    public static final int ID_K = 4;
    public static final int ID_K0 = 1;
    public static final int ID_K1 = 18;
    public static final int ID_K2 = 9;
    public static final int ID_K3 = 12;
    public static final int ID_K4 = 6;
    /**
     * ID_K5 to ID_O5 give 0 to 4, then ID_P5 gives 6. Among names ending in 5, the value 5 is held
     * by ID_E5, ID_i5 and ID_t5, names far apart in this list.
     */
    public static final int ID_K5 = 0;
    public static final int ID_K7 = 19;
    public static final int ID_K8 = 9;
    public static final int ID_K9 = 18;
    public static final int ID_Ka = 20;
    public static final int ID_Kb = 28;
    public static final int ID_Kc = 2;
    public static final int ID_L = 5;
    public static final int ID_L0 = 2;
    public static final int ID_L1 = 19;
    public static final int ID_L2 = 10;
    public static final int ID_L3 = 15;
    public static final int ID_L4 = 7;
    public static final int ID_L5 = 1;
    public static final int ID_L7 = 20;
    public static final int ID_L8 = 10;
    public static final int ID_L9 = 19;
    public static final int ID_La = 21;
    public static final int ID_Lb = 29;
    public static final int ID_Lc = 3;
    public static final int ID_M = 6;
    public static final int ID_M1 = 20;
    public static final int ID_M2 = 11;
    public static final int ID_M3 = 16;
    public static final int ID_M4 = 8;
    public static final int ID_M5 = 2;
    public static final int ID_M7 = 21;
    public static final int ID_M8 = 11;
    public static final int ID_M9 = 20;
    public static final int ID_Ma = 22;
    public static final int ID_Mb = 30;
    public static final int ID_Mc = 4;
    public static final int ID_N = 7;
    public static final int ID_N0 = 0;
    public static final int ID_N1 = 21;
    public static final int ID_N2 = 12;
    public static final int ID_N4 = 9;
    public static final int ID_N5 = 3;
    public static final int ID_N7 = 22;
    public static final int ID_N8 = 16;
    public static final int ID_N9 = 21;
    public static final int ID_Na = 23;
    public static final int ID_Nb = 31;
    public static final int ID_Nc = 5;
    public static final int ID_O = 8;
    public static final int ID_O0 = 1;
    public static final int ID_O1 = 22;
    public static final int ID_O2 = 13;
    public static final int ID_O3 = 0;
    public static final int ID_O4 = 10;
    public static final int ID_O5 = 4;
    public static final int ID_O6 = 0;
    public static final int ID_O7 = 23;
    public static final int ID_O8 = 17;
    public static final int ID_O9 = 22;
    public static final int ID_Oa = 24;
    public static final int ID_Ob = 32;
    public static final int ID_Oc = 6;
    public static final int ID_P = 9;
    public static final int ID_P0 = 2;
    public static final int ID_P1 = 23;
    public static final int ID_P2 = 14;
    public static final int ID_P4 = 11;
    public static final int ID_P5 = 6;
    public static final int ID_P6 = 1;
    public static final int ID_P7 = 24;
    public static final int ID_P8 = 24;
    public static final int ID_P9 = 23;
    public static final int ID_Pa = 25;
    public static final int ID_Pb = 33;
    public static final int ID_Pc = 7;
    public static final int ID_Q = 10;
    public static final int ID_Q0 = 3;
    public static final int ID_Q1 = 24;
    public static final int ID_Q2 = 15;
    public static final int ID_Q3 = 0;
    public static final int ID_Q4 = 12;
    public static final int ID_Q5 = 7;
    public static final int ID_Q6 = 2;
    public static final int ID_Q7 = 25;
    public static final int ID_Q8 = 27;
    public static final int ID_Q9 = 24;
    public static final int ID_Qa = 26;
    public static final int ID_Qb = 34;
    public static final int ID_R = 11;
    public static final int ID_R0 = 4;
    public static final int ID_R1 = 25;
    public static final int ID_R2 = 16;
    public static final int ID_R3 = 1;
    public static final int ID_R4 = 13;
    public static final int ID_R5 = 8;
    public static final int ID_R6 = 3;
    public static final int ID_R7 = 26;
    public static final int ID_Rb = 35;
    public static final int ID_S = 12;
    public static final int ID_S0 = 5;
    public static final int ID_S1 = 26;
    public static final int ID_S2 = 17;
    public static final int ID_S4 = 14;
    public static final int ID_S5 = 9;
    public static final int ID_S6 = 4;
    public static final int ID_S7 = 27;
    /**
     * ID_S8 (0) and ID_s8 (1) differ only in case. Java names are case-sensitive, so these are
     * separate constants with different values; the same holds for array pairs below such as IDS_e
     * and IDS_E.
     */
    public static final int ID_S8 = 0;
    public static final int ID_Sa = 0;
    public static final int ID_Sb = 36;
    public static final int ID_T = 13;
    public static final int ID_T0 = 6;
    public static final int ID_T1 = 27;
    public static final int ID_T2 = 18;
    public static final int ID_T4 = 15;
    public static final int ID_T5 = 10;
    public static final int ID_T7 = 28;
    public static final int ID_T8 = 1;
    public static final int ID_T9 = 0;
    public static final int ID_Ta = 1;
    public static final int ID_Tb = 37;
    public static final int ID_U = 14;
    public static final int ID_U0 = 7;
    public static final int ID_U1 = 28;
    public static final int ID_U2 = 19;
    public static final int ID_U4 = 16;
    public static final int ID_U6 = 0;
    /**
     * From ID_s7 (1) through ID_z7 (8) and on through ID_A7 (9) to ID_T7 (28), values rise by one;
     * ID_U7 is 31, and no name ending in 7 holds 29 or 30.
     */
    public static final int ID_U7 = 31;
    public static final int ID_U8 = 2;
    public static final int ID_U9 = 1;
    public static final int ID_Ua = 2;
    public static final int ID_Ub = 38;
    public static final int ID_V = 15;
    public static final int ID_V0 = 8;
    public static final int ID_V1 = 29;
    public static final int ID_V2 = 20;
    public static final int ID_V3 = 0;
    public static final int ID_V4 = 19;
    public static final int ID_V6 = 1;
    public static final int ID_V7 = 32;
    public static final int ID_V8 = 3;
    public static final int ID_V9 = 2;
    public static final int ID_Va = 3;
    public static final int ID_Vb = 39;
    public static final int ID_W = 16;
    public static final int ID_W0 = 9;
    public static final int ID_W1 = 30;
    public static final int ID_W2 = 21;
    public static final int ID_W3 = 1;
    public static final int ID_W4 = 20;
    public static final int ID_W5 = 0;
    public static final int ID_W6 = 2;
    public static final int ID_W7 = 33;
    public static final int ID_W8 = 4;
    public static final int ID_W9 = 3;
    public static final int ID_Wa = 4;
    public static final int ID_Wb = 40;
    public static final int ID_X = 17;
    public static final int ID_X0 = 10;
    public static final int ID_X1 = 31;
    public static final int ID_X2 = 22;
    public static final int ID_X3 = 2;
    public static final int ID_X4 = 21;
    public static final int ID_X5 = 1;
    public static final int ID_X6 = 3;
    public static final int ID_X7 = 34;
    public static final int ID_X8 = 5;
    public static final int ID_X9 = 4;
    public static final int ID_Xa = 5;
    public static final int ID_Xb = 41;
    public static final int ID_Y = 18;
    public static final int ID_Y0 = 11;
    public static final int ID_Y1 = 32;
    public static final int ID_Y2 = 23;
    public static final int ID_Y5 = 2;
    public static final int ID_Y6 = 4;
    public static final int ID_Y7 = 35;
    public static final int ID_Y8 = 6;
    public static final int ID_Y9 = 5;
    public static final int ID_Ya = 6;
    public static final int ID_Yb = 42;
    public static final int ID_Z = 19;
    public static final int ID_Z0 = 12;
    public static final int ID_Z1 = 33;
    public static final int ID_Z4 = 0;
    public static final int ID_Z5 = 3;
    public static final int ID_Z6 = 5;
    public static final int ID_Z8 = 7;
    public static final int ID_Z9 = 6;
    public static final int ID_Za = 7;
    public static final int ID_Zb = 43;
    /**
     * ID_a0 to ID_g0 hold 20 to 26, but no name ending in 0 holds 17, 18 or 19, so this run does
     * not continue from ID_H0 at 16.
     */
    public static final int ID_a0 = 20;
    public static final int ID_a1 = 13;
    public static final int ID_a2 = 34;
    public static final int ID_a3 = 0;
    public static final int ID_a5 = 1;
    public static final int ID_a6 = 4;
    public static final int ID_a7 = 6;
    public static final int ID_a9 = 8;
    public static final int ID_aa = 7;
    public static final int ID_ab = 8;
    public static final int ID_ac = 44;
    public static final int ID_b0 = 21;
    public static final int ID_b1 = 14;
    public static final int ID_b2 = 35;
    public static final int ID_b3 = 1;
    public static final int ID_b5 = 2;
    public static final int ID_b7 = 7;
    public static final int ID_b9 = 9;
    public static final int ID_ba = 8;
    public static final int ID_bb = 9;
    public static final int ID_bc = 45;
    public static final int ID_c0 = 22;
    public static final int ID_c1 = 15;
    public static final int ID_c2 = 36;
    public static final int ID_c5 = 3;
    public static final int ID_c6 = 0;
    public static final int ID_c7 = 8;
    public static final int ID_ca = 9;
    public static final int ID_cb = 10;
    public static final int ID_cc = 46;
    public static final int ID_d0 = 23;
    public static final int ID_d1 = 16;
    public static final int ID_d2 = 37;
    public static final int ID_d6 = 1;
    public static final int ID_d7 = 9;
    public static final int ID_d9 = 0;
    public static final int ID_db = 12;
    public static final int ID_dc = 47;
    public static final int ID_e0 = 24;
    public static final int ID_e1 = 17;
    public static final int ID_e2 = 39;
    public static final int ID_e4 = 3;
    public static final int ID_e5 = 1;
    public static final int ID_e7 = 10;
    public static final int ID_e9 = 1;
    public static final int ID_eb = 14;
    public static final int ID_ec = 48;
    public static final int ID_f0 = 25;
    public static final int ID_f1 = 18;
    public static final int ID_f2 = 40;
    public static final int ID_f4 = 4;
    public static final int ID_f5 = 2;
    public static final int ID_f6 = 0;
    public static final int ID_f7 = 11;
    public static final int ID_f8 = 0;
    public static final int ID_f9 = 2;
    public static final int ID_fc = 49;
    public static final int ID_g0 = 26;
    public static final int ID_g1 = 19;
    public static final int ID_g2 = 41;
    public static final int ID_g4 = 5;
    public static final int ID_g5 = 3;
    public static final int ID_g6 = 1;
    public static final int ID_g7 = 12;
    public static final int ID_g9 = 3;
    public static final int ID_gb = 0;
    public static final int ID_gc = 50;
    public static final int ID_h1 = 20;
    public static final int ID_h5 = 4;
    public static final int ID_h7 = 13;
    public static final int ID_h8 = 0;
    public static final int ID_h9 = 4;
    public static final int ID_hc = 51;
    public static final int ID_i0 = 1;
    public static final int ID_i1 = 21;
    public static final int ID_i2 = 0;
    public static final int ID_i5 = 5;
    public static final int ID_i6 = 0;
    public static final int ID_i7 = 14;
    public static final int ID_i8 = 1;
    public static final int ID_i9 = 5;
    /**
     * ID_ib starts a chain of 72 names: ID_ib to ID_zb give 0 to 17, ID_Ab to ID_Zb give 18 to 43,
     * ID_ac to ID_rc give 44 to 61, ID_sc to ID_zc give 64 to 71, and ID_Ac and ID_Bc give 72 and
     * 73.
     */
    public static final int ID_ib = 0;
    public static final int ID_ic = 52;
    public static final int ID_j0 = 2;
    public static final int ID_j1 = 23;
    public static final int ID_j2 = 1;
    public static final int ID_j5 = 7;
    public static final int ID_j6 = 1;
    public static final int ID_j7 = 15;
    public static final int ID_j9 = 6;
    public static final int ID_jb = 1;
    public static final int ID_jc = 53;
    public static final int ID_k0 = 3;
    public static final int ID_k2 = 2;
    public static final int ID_k5 = 8;
    public static final int ID_k6 = 2;
    public static final int ID_k9 = 9;
    public static final int ID_ka = 0;
    public static final int ID_kb = 2;
    public static final int ID_kc = 54;
    public static final int ID_l = 0;
    public static final int ID_l0 = 4;
    public static final int ID_l2 = 3;
    public static final int ID_l5 = 9;
    public static final int ID_l6 = 3;
    public static final int ID_l7 = 0;
    public static final int ID_l8 = 0;
    public static final int ID_l9 = 10;
    public static final int ID_lb = 3;
    public static final int ID_lc = 55;
    public static final int ID_m = 1;
    public static final int ID_m0 = 5;
    public static final int ID_m2 = 4;
    public static final int ID_m5 = 10;
    public static final int ID_m6 = 4;
    public static final int ID_m7 = 1;
    public static final int ID_ma = 0;
    public static final int ID_mb = 4;
    public static final int ID_mc = 56;
    public static final int ID_n = 2;
    public static final int ID_n0 = 6;
    public static final int ID_n1 = 3;
    public static final int ID_n2 = 5;
    public static final int ID_n6 = 5;
    public static final int ID_n7 = 2;
    public static final int ID_n8 = 0;
    public static final int ID_n9 = 2;
    public static final int ID_na = 1;
    public static final int ID_nb = 5;
    public static final int ID_nc = 57;
    public static final int ID_o = 3;
    public static final int ID_o0 = 7;
    public static final int ID_o2 = 6;
    public static final int ID_o3 = 0;
    public static final int ID_o5 = 0;
    public static final int ID_o6 = 6;
    public static final int ID_o7 = 3;
    public static final int ID_o9 = 3;
    public static final int ID_oa = 2;
    public static final int ID_ob = 6;
    public static final int ID_oc = 58;
    public static final int ID_p = 4;
    public static final int ID_p0 = 8;
    public static final int ID_p1 = 0;
    public static final int ID_p3 = 2;
    public static final int ID_p5 = 1;
    public static final int ID_p7 = 4;
    public static final int ID_p8 = 0;
    public static final int ID_p9 = 4;
    public static final int ID_pb = 7;
    public static final int ID_pc = 59;
    public static final int ID_q = 5;
    public static final int ID_q2 = 0;
    public static final int ID_q3 = 3;
    public static final int ID_q4 = 0;
    public static final int ID_q5 = 2;
    public static final int ID_q6 = 0;
    public static final int ID_q7 = 5;
    public static final int ID_q9 = 5;
    public static final int ID_qa = 0;
    public static final int ID_qb = 8;
    public static final int ID_qc = 60;
    public static final int ID_r = 6;
    /**
     * ID_r0 (0) through ID_z0 (8) lead straight into ID_A0 (9) through ID_H0 (16): seventeen names
     * with consecutive values.
     */
    public static final int ID_r0 = 0;
    public static final int ID_r2 = 1;
    public static final int ID_r3 = 4;
    public static final int ID_r4 = 1;
    public static final int ID_r5 = 3;
    public static final int ID_r6 = 1;
    public static final int ID_r8 = 0;
    public static final int ID_r9 = 6;
    public static final int ID_ra = 1;
    public static final int ID_rb = 9;
    public static final int ID_rc = 61;
    public static final int ID_s = 7;
    public static final int ID_s0 = 1;
    /**
     * ID_s1 (0) through ID_z1 (7) and ID_A1 (8) through ID_Z1 (33) rise by one across 34 names
     * with no gap. The lowercase names ID_a1 (13) to ID_i1 (21) form a separate run, and ID_j1
     * then jumps to 23.
     */
    public static final int ID_s1 = 0;
    public static final int ID_s2 = 2;
    public static final int ID_s3 = 5;
    public static final int ID_s5 = 4;
    public static final int ID_s6 = 2;
    public static final int ID_s7 = 1;
    public static final int ID_s8 = 1;
    public static final int ID_sa = 2;
    public static final int ID_sb = 10;
    /**
     * ID_sc is 64 although ID_rc is 61. No constant in the class holds 62 or 63, so the chain
     * begun at ID_ib has no names for those two positions.
     */
    public static final int ID_sc = 64;
    public static final int ID_t = 8;
    public static final int ID_t0 = 2;
    public static final int ID_t1 = 1;
    public static final int ID_t3 = 6;
    public static final int ID_t5 = 5;
    public static final int ID_t7 = 2;
    public static final int ID_t8 = 2;
    /**
     * ID_t9 is 0 and ID_u9 is 2, and from there values rise by one through ID_z9 (7) and ID_A9 (8)
     * up to ID_Q9 (24). Among names ending in 9, the value 1 is held by ID_U9 and ID_e9.
     */
    public static final int ID_t9 = 0;
    public static final int ID_ta = 3;
    public static final int ID_tb = 11;
    public static final int ID_tc = 65;
    public static final int ID_u0 = 3;
    public static final int ID_u1 = 2;
    public static final int ID_u2 = 0;
    public static final int ID_u5 = 6;
    public static final int ID_u6 = 0;
    public static final int ID_u7 = 3;
    public static final int ID_u8 = 3;
    public static final int ID_u9 = 2;
    public static final int ID_ua = 4;
    public static final int ID_ub = 12;
    public static final int ID_uc = 66;
    public static final int ID_v0 = 4;
    public static final int ID_v1 = 3;
    public static final int ID_v2 = 1;
    public static final int ID_v3 = 0;
    public static final int ID_v5 = 7;
    public static final int ID_v6 = 1;
    public static final int ID_v7 = 4;
    public static final int ID_v8 = 4;
    public static final int ID_v9 = 3;
    public static final int ID_va = 5;
    public static final int ID_vb = 13;
    public static final int ID_vc = 67;
    /**
     * ID_w, ID_x and ID_y restart at 0 after ID_t (8), and there is no ID_u or ID_v between them.
     * Like every value here they are zero-based, so 2 refers to the third entry.
     */
    public static final int ID_w = 0;
    public static final int ID_w0 = 5;
    public static final int ID_w1 = 4;
    public static final int ID_w3 = 1;
    public static final int ID_w4 = 0;
    public static final int ID_w5 = 8;
    public static final int ID_w6 = 2;
    public static final int ID_w7 = 5;
    public static final int ID_w8 = 5;
    public static final int ID_w9 = 4;
    public static final int ID_wa = 6;
    public static final int ID_wb = 14;
    public static final int ID_wc = 68;
    public static final int ID_x = 1;
    public static final int ID_x0 = 6;
    public static final int ID_x1 = 5;
    public static final int ID_x2 = 0;
    public static final int ID_x4 = 1;
    public static final int ID_x5 = 9;
    public static final int ID_x7 = 6;
    public static final int ID_x8 = 6;
    public static final int ID_x9 = 5;
    public static final int ID_xa = 7;
    public static final int ID_xb = 15;
    public static final int ID_xc = 69;
    public static final int ID_y = 2;
    public static final int ID_y0 = 7;
    public static final int ID_y1 = 6;
    public static final int ID_y2 = 1;
    public static final int ID_y3 = 0;
    public static final int ID_y4 = 2;
    public static final int ID_y7 = 7;
    public static final int ID_y8 = 7;
    public static final int ID_y9 = 6;
    public static final int ID_ya = 8;
    public static final int ID_yb = 16;
    public static final int ID_yc = 70;
    public static final int ID_z0 = 8;
    public static final int ID_z1 = 7;
    public static final int ID_z2 = 2;
    public static final int ID_z3 = 1;
    public static final int ID_z4 = 3;
    public static final int ID_z5 = 0;
    public static final int ID_z6 = 0;
    public static final int ID_z7 = 8;
    public static final int ID_z8 = 8;
    public static final int ID_z9 = 7;
    public static final int ID_za = 9;
    public static final int ID_zb = 17;
    public static final int ID_zc = 71;
    /**
     * Has 29 entries, so indices 0 to 28 are valid, and the values rise strictly. Id 2130969196 is
     * at index 13 here but at index 3 in IDS_e. Ids 2130968969 to 2130968974 fill indices 3 to 8
     * here but 5 to 10 in IDS_Gc, so an index must be chosen for the array being read.
     */
    public static final int[] IDS_a = {
        2130968698, 2130968705, 2130968706, 2130968969, 2130968970, 2130968971, 2130968972, 2130968973,
        2130968974, 2130969023, 2130969045, 2130969046, 2130969078, 2130969196, 2130969204, 2130969212,
        2130969213, 2130969218, 2130969239, 2130969261, 2130969387, 2130969531, 2130969584, 2130969591,
        2130969592, 2130969745, 2130969749, 2130969890, 2130969904
    };
    /**
     * One entry, so 0 is its only valid index. The same id, 16842931, also opens IDS_j3, IDS_o4
     * and IDS_r7.
     */
    public static final int[] IDS_b = {
        16842931
    };
    /**
     * Its one id, 16843071, is index 0 of IDS_m1 but index 11 of IDS_e3.
     */
    public static final int[] IDS_c = {
        16843071
    };
    /**
     * Empty, with length 0: a loop over it does nothing, and reading any index, even 0, throws
     * ArrayIndexOutOfBoundsException. Each {} initializer creates its own zero-length array, so
     * this array and IDS_z are distinct objects.
     */
    public static final int[] IDS_d = {
    };
    /**
     * Six entries in rising order; five of them also occur in IDS_a, all except 2130968869, though
     * at other indices.
     */
    public static final int[] IDS_e = {
        2130968698, 2130968705, 2130968869, 2130969196, 2130969749, 2130969904
    };
    public static final int[] IDS_f = {
        2130969105, 2130969245
    };
    /**
     * The single lower-band id, 16842994, comes first at index 0, and the seven upper-band ids
     * fill indices 1 to 7.
     */
    public static final int[] IDS_g = {
        16842994, 2130968780, 2130968783, 2130969376, 2130969377, 2130969524, 2130969679, 2130969697
    };
    /**
     * Holds the same six values in the same order as IDS_fa. They are two arrays built by two
     * initializers, so Arrays.equals reports them equal while == does not.
     */
    public static final int[] IDS_h = {
        16843036, 16843156, 16843157, 16843158, 16843532, 16843533
    };
    /**
     * 16843161 is at index 1 here but at index 0 in both IDS_j and IDS_ga.
     */
    public static final int[] IDS_i = {
        16842960, 16843161
    };
    /**
     * After 16843161, the ids 16843849 to 16843851 are consecutive, so index i holds 16843848 + i
     * for i from 1 to 3.
     */
    public static final int[] IDS_j = {
        16843161, 16843849, 16843850, 16843851
    };
    /**
     * Indices 0 to 2 hold lower-band ids and 3 to 8 hold upper-band ones, with 2130969365 to
     * 2130969367 consecutive at indices 5 to 7.
     */
    public static final int[] IDS_k = {
        16842964, 16843919, 16844096, 2130969078, 2130969106, 2130969365, 2130969366, 2130969367,
        2130969735
    };
    public static final int[] IDS_u = {
        2130969726, 2130969727, 2130969731, 2130969732
    };
    /**
     * Three consecutive ids, so index i holds 2130969361 + i for i from 0 to 2.
     */
    public static final int[] IDS_v = {
        2130969361, 2130969362, 2130969363
    };
    /**
     * Zero-length like IDS_d, so reading it at a constant whose value is 0 still throws.
     */
    public static final int[] IDS_z = {
    };
    public static final int[] IDS_A = {
        16843033, 2130969715, 2130969887, 2130969888
    };
    public static final int[] IDS_B = {
        16843074, 2130969880, 2130969881, 2130969882
    };
    /**
     * All seven entries are lower-band. Its first id, 16842804, also opens IDS_D, IDS_r1, IDS_q8,
     * IDS_E8, IDS_Hc, IDS_Cc and IDS_t6.
     */
    public static final int[] IDS_C = {
        16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667
    };
    /**
     * 22 entries, valid indices 0 to 21. It contains the four upper-band ids that end IDS_Ra, at
     * other positions: 2130969174 is index 16 here and 12 there, and 2130969847 is index 21 here
     * and 15 there.
     */
    public static final int[] IDS_D = {
        16842804, 2130968690, 2130968691, 2130968692, 2130968693, 2130968694, 2130969058, 2130969059,
        2130969060, 2130969061, 2130969063, 2130969064, 2130969065, 2130969066, 2130969082, 2130969138,
        2130969174, 2130969183, 2130969290, 2130969369, 2130969792, 2130969847
    };
    /**
     * At 127 entries (indices 0 to 126) this is the longest array in the class; two lower-band ids
     * come first. Its opening run from 2130968578 to 2130968610 skips only 2130968591, an id that
     * IDS_F6 holds, so index 15 holds 2130968592.
     */
    public static final int[] IDS_E = {
        16842839, 16842926, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583,
        2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968592,
        2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600,
        2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608,
        2130968609, 2130968610, 2130968615, 2130968666, 2130968667, 2130968668, 2130968669, 2130968688,
        2130968752, 2130968772, 2130968773, 2130968774, 2130968775, 2130968776, 2130968785, 2130968786,
        2130968815, 2130968826, 2130968882, 2130968883, 2130968884, 2130968886, 2130968887, 2130968888,
        2130968889, 2130968914, 2130968916, 2130968938, 2130968984, 2130969042, 2130969043, 2130969044,
        2130969048, 2130969053, 2130969071, 2130969072, 2130969075, 2130969076, 2130969077, 2130969212,
        2130969233, 2130969372, 2130969373, 2130969374, 2130969375, 2130969378, 2130969379, 2130969380,
        2130969381, 2130969382, 2130969383, 2130969384, 2130969385, 2130969386, 2130969558, 2130969559,
        2130969560, 2130969583, 2130969585, 2130969600, 2130969603, 2130969604, 2130969605, 2130969650,
        2130969651, 2130969652, 2130969653, 2130969707, 2130969708, 2130969757, 2130969815, 2130969817,
        2130969818, 2130969819, 2130969821, 2130969822, 2130969823, 2130969824, 2130969835, 2130969836,
        2130969909, 2130969910, 2130969912, 2130969913, 2130969954, 2130969968, 2130969969, 2130969970,
        2130969971, 2130969972, 2130969973, 2130969974, 2130969975, 2130969976, 2130969977
    };
    /**
     * 27 entries with no lower-band id. Ids 2130968709 to 2130968713 are consecutive at indices 2
     * to 6, and 2130968715 to 2130968725 at indices 7 to 17.
     */
    public static final int[] IDS_F = {
        2130968686, 2130968699, 2130968709, 2130968710, 2130968711, 2130968712, 2130968713, 2130968715,
        2130968716, 2130968717, 2130968718, 2130968719, 2130968720, 2130968721, 2130968722, 2130968723,
        2130968724, 2130968725, 2130969214, 2130969215, 2130969289, 2130969445, 2130969449, 2130969537,
        2130969539, 2130969951, 2130969952
    };
    public static final int[] IDS_h0 = {
        16843065, 2130969201, 2130969240, 2130969465, 2130969672, 2130969674, 2130969922, 2130969925,
        2130969930
    };
    /**
     * 17 entries, valid indices 0 to 16. Index 3 + k holds 2130969124 + k for k from 0 to 6,
     * covering indices 3 to 9.
     */
    public static final int[] IDS_q0 = {
        2130968625, 2130968707, 2130969078, 2130969124, 2130969125, 2130969126, 2130969127, 2130969128,
        2130969129, 2130969130, 2130969205, 2130969461, 2130969530, 2130969550, 2130969552, 2130969553,
        2130969616
    };
    /**
     * Ends with the pair 2130969659 and 2130969667 at indices 3 and 4; that pair recurs side by
     * side in many arrays, as listed at IDS_e6.
     */
    public static final int[] IDS_I0 = {
        16843072, 2130968957, 2130969255, 2130969659, 2130969667
    };
    /**
     * 24 entries. Its first five ids, 16843039, 16843040, 16843840, 2130968707 and 2130968737, are
     * also the first five of IDS_m9, so the two agree at indices 0 to 4 and differ from index 5
     * on.
     */
    public static final int[] IDS_M0 = {
        16843039, 16843040, 16843840, 2130968707, 2130968737, 2130968738, 2130968739, 2130968740,
        2130968741, 2130968743, 2130968744, 2130968745, 2130968746, 2130969190, 2130969392, 2130969393,
        2130969394, 2130969550, 2130969552, 2130969553, 2130969557, 2130969659, 2130969667, 2130969671
    };
    public static final int[] IDS_k1 = {
        2130968670
    };
    public static final int[] IDS_l1 = {
        2130969599, 2130969670
    };
    /**
     * 13 entries. Between 2130968975 and 2130968981 it holds five ids and skips 2130968977 and
     * 2130968980, both of which IDS_c9 includes. As a result, 2130968978 is index 10 here but
     * index 3 in IDS_c9.
     */
    public static final int[] IDS_m1 = {
        16843071, 16843072, 2130968791, 2130968792, 2130968793, 2130968795, 2130968796, 2130968797,
        2130968975, 2130968976, 2130968978, 2130968979, 2130968981
    };
    /**
     * Eleven consecutive ids, so index i holds 2130968799 + i; for example, index 10 holds
     * 2130968809.
     */
    public static final int[] IDS_o1 = {
        2130968799, 2130968800, 2130968801, 2130968802, 2130968803, 2130968804, 2130968805, 2130968806,
        2130968807, 2130968808, 2130968809
    };
    public static final int[] IDS_q1 = {
        16843016, 2130968812, 2130968813, 2130968814
    };
    /**
     * 42 entries: indices 0 to 6 hold lower-band ids and 7 to 41 upper-band ones. Inside the run
     * 2130968862 to 2130968868, an id's index is 25 + (id - 2130968862), so 2130968866 is at 29;
     * the formula holds only inside that run.
     */
    public static final int[] IDS_r1 = {
        16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968818, 2130968819,
        2130968823, 2130968824, 2130968828, 2130968829, 2130968830, 2130968832, 2130968833, 2130968834,
        2130968835, 2130968836, 2130968837, 2130968838, 2130968843, 2130968844, 2130968845, 2130968847,
        2130968862, 2130968863, 2130968864, 2130968865, 2130968866, 2130968867, 2130968868, 2130969094,
        2130969202, 2130969219, 2130969223, 2130969620, 2130969659, 2130969667, 2130969676, 2130969837,
        2130969852
    };
    /**
     * Id 2130969654 is index 4 here and index 2 in IDS_Y4; id 2130969699 is index 6 here and index
     * 3 there.
     */
    public static final int[] IDS_h2 = {
        2130968817, 2130968839, 2130968840, 2130968841, 2130969654, 2130969698, 2130969699
    };
    public static final int[] IDS_p2 = {
        2130969241, 2130969243, 2130969244
    };
    public static final int[] IDS_t2 = {
        2130968858, 2130968861
    };
    /**
     * Its index 0, 2130968859, lies between the two ids of IDS_t2. Its index 1, 2130969423, is the
     * lone entry of IDS_e8.
     */
    public static final int[] IDS_w2 = {
        2130968859, 2130969423, 2130969655
    };
    /**
     * 24 upper-band entries; ids 2130969108 to 2130969115 are consecutive at indices 4 to 11.
     */
    public static final int[] IDS_A2 = {
        2130968873, 2130968874, 2130968875, 2130968982, 2130969108, 2130969109, 2130969110, 2130969111,
        2130969112, 2130969113, 2130969114, 2130969115, 2130969123, 2130969185, 2130969448, 2130969639,
        2130969641, 2130969736, 2130969890, 2130969892, 2130969893, 2130969900, 2130969903, 2130969908
    };
    public static final int[] IDS_Z2 = {
        2130969299, 2130969300
    };
    /**
     * Its first id, 16843173, is also index 2 of IDS_N6 and index 0 of IDS_b4.
     */
    public static final int[] IDS_c3 = {
        16843173, 16843551, 16844359, 2130968671, 2130969285
    };
    /**
     * IDS_J5 opens with the same two ids, so indices 0 and 1 match. Id 2130968787, however, is
     * index 2 here and index 5 there.
     */
    public static final int[] IDS_d3 = {
        16843015, 2130968777, 2130968787, 2130968788
    };
    /**
     * 124 entries, the first 27 lower-band. The run from 2130969301 to 2130969356 skips only
     * 2130969347. IDS_f3, IDS_h3 and IDS_m4 hold similar runs but differ by single ids, so an
     * index from one does not carry over to another.
     */
    public static final int[] IDS_e3 = {
        16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
        16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
        16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968674, 2130968677,
        2130968732, 2130968733, 2130968734, 2130968811, 2130968964, 2130968965, 2130969057, 2130969154,
        2130969155, 2130969156, 2130969157, 2130969158, 2130969159, 2130969160, 2130969161, 2130969162,
        2130969163, 2130969164, 2130969165, 2130969166, 2130969168, 2130969169, 2130969170, 2130969171,
        2130969172, 2130969192, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306,
        2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969314,
        2130969315, 2130969316, 2130969317, 2130969318, 2130969319, 2130969320, 2130969321, 2130969322,
        2130969323, 2130969324, 2130969325, 2130969326, 2130969327, 2130969328, 2130969329, 2130969330,
        2130969331, 2130969332, 2130969333, 2130969334, 2130969335, 2130969336, 2130969337, 2130969338,
        2130969339, 2130969340, 2130969341, 2130969342, 2130969343, 2130969344, 2130969345, 2130969346,
        2130969348, 2130969349, 2130969350, 2130969351, 2130969352, 2130969353, 2130969354, 2130969355,
        2130969356, 2130969359, 2130969364, 2130969518, 2130969519, 2130969566, 2130969573, 2130969581,
        2130969594, 2130969595, 2130969596, 2130969933, 2130969935, 2130969937, 2130969959
    };
    /**
     * 115 entries, the first 25 lower-band, including 16842965 to 16842969, 16844091 and 16844092,
     * which IDS_e3 lacks. Its run from 2130969301 also skips only 2130969347, and after the run it
     * adds 2130969360, which IDS_e3 does not have.
     */
    public static final int[] IDS_f3 = {
        16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997,
        16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699,
        16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968732, 2130968733, 2130968734,
        2130968811, 2130968851, 2130968852, 2130968853, 2130968854, 2130968855, 2130968961, 2130968964,
        2130968965, 2130969154, 2130969155, 2130969156, 2130969157, 2130969158, 2130969159, 2130969160,
        2130969161, 2130969162, 2130969163, 2130969164, 2130969165, 2130969166, 2130969168, 2130969169,
        2130969170, 2130969171, 2130969172, 2130969192, 2130969293, 2130969301, 2130969302, 2130969303,
        2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311,
        2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318, 2130969319,
        2130969320, 2130969321, 2130969322, 2130969323, 2130969324, 2130969325, 2130969326, 2130969327,
        2130969328, 2130969329, 2130969330, 2130969331, 2130969332, 2130969333, 2130969334, 2130969335,
        2130969336, 2130969337, 2130969338, 2130969339, 2130969340, 2130969341, 2130969342, 2130969343,
        2130969344, 2130969345, 2130969346, 2130969348, 2130969349, 2130969350, 2130969351, 2130969352,
        2130969353, 2130969354, 2130969355, 2130969356, 2130969359, 2130969360, 2130969364
    };
    public static final int[] IDS_g3 = {
        2130968967, 2130969577
    };
    /**
     * 122 entries. Compared with IDS_e3 it adds 16843189, 16843190, 2130968960 and 2130969039. Its
     * run from 2130969301 skips 2130969319 and 2130969342 as well as 2130969347.
     */
    public static final int[] IDS_h3 = {
        16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
        16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
        16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
        2130968674, 2130968677, 2130968732, 2130968733, 2130968734, 2130968811, 2130968960, 2130968964,
        2130968965, 2130969039, 2130969057, 2130969154, 2130969155, 2130969156, 2130969157, 2130969158,
        2130969159, 2130969160, 2130969161, 2130969162, 2130969163, 2130969164, 2130969165, 2130969166,
        2130969168, 2130969169, 2130969170, 2130969171, 2130969172, 2130969192, 2130969301, 2130969302,
        2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310,
        2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318,
        2130969320, 2130969321, 2130969322, 2130969323, 2130969324, 2130969325, 2130969326, 2130969327,
        2130969328, 2130969329, 2130969330, 2130969331, 2130969332, 2130969333, 2130969334, 2130969335,
        2130969336, 2130969337, 2130969338, 2130969339, 2130969340, 2130969341, 2130969343, 2130969344,
        2130969345, 2130969346, 2130969348, 2130969349, 2130969350, 2130969351, 2130969352, 2130969353,
        2130969354, 2130969355, 2130969356, 2130969359, 2130969364, 2130969518, 2130969519, 2130969566,
        2130969573, 2130969581, 2130969596, 2130969935, 2130969937
    };
    public static final int[] IDS_i3 = {
        2130969284, 2130969734
    };
    /**
     * Id 2130969347, at index 4, is the one that the long runs of IDS_e3, IDS_f3, IDS_h3 and
     * IDS_m4 all leave out.
     */
    public static final int[] IDS_j3 = {
        16842931, 2130969296, 2130969297, 2130969298, 2130969347, 2130969357, 2130969358
    };
    /**
     * Ids 2130969016 to 2130969021 are consecutive at indices 1 to 6, and ids 2130969024 to
     * 2130969026 at indices 7 to 9.
     */
    public static final int[] IDS_k3 = {
        2130968685, 2130969016, 2130969017, 2130969018, 2130969019, 2130969020, 2130969021, 2130969024,
        2130969025, 2130969026, 2130969463
    };
    public static final int[] IDS_l3 = {
        2130968683, 2130968684, 2130968728, 2130968881, 2130969062, 2130969189, 2130969706, 2130969858
    };
    /**
     * Its single id, 2130969078, also appears in IDS_a at index 12, IDS_k at 3, IDS_q0 at 2 and
     * IDS_n3 at 1, among others.
     */
    public static final int[] IDS_m3 = {
        2130969078
    };
    public static final int[] IDS_n3 = {
        2130968872, 2130969078, 2130969116, 2130969117, 2130969202, 2130969676, 2130969689
    };
    public static final int[] IDS_u3 = {
        2130968735, 2130968736
    };
    /**
     * 17 entries; ids 2130968707 and 2130968708 sit side by side at indices 1 and 2.
     */
    public static final int[] IDS_x3 = {
        16842766, 2130968707, 2130968708, 2130968751, 2130969078, 2130969094, 2130969131, 2130969132,
        2130969202, 2130969217, 2130969447, 2130969590, 2130969620, 2130969659, 2130969667, 2130969676,
        2130969945
    };
    /**
     * Holds only the first id of IDS_u3, so index 0 reads the same id in both, while index 1
     * exists only in IDS_u3.
     */
    public static final int[] IDS_N3 = {
        2130968735
    };
    public static final int[] IDS_P3 = {
        2130969272, 2130969370
    };
    /**
     * Seven consecutive ids, so index i holds 2130969175 + i for i from 0 to 6. IDS_T3 holds
     * 2130969182 to 2130969184, the three ids that follow this run.
     */
    public static final int[] IDS_S3 = {
        2130969175, 2130969176, 2130969177, 2130969178, 2130969179, 2130969180, 2130969181
    };
    public static final int[] IDS_T3 = {
        16844082, 16844083, 16844095, 16844143, 16844144, 2130969173, 2130969182, 2130969183, 2130969184,
        2130969942
    };
    public static final int[] IDS_U3 = {
        16843017, 16843264, 2130969187
    };
    /**
     * Dropping the middle id gives IDS_Z3, so 16842961 is index 2 here but index 1 there.
     */
    public static final int[] IDS_Y3 = {
        16842755, 16842960, 16842961
    };
    public static final int[] IDS_Z3 = {
        16842755, 16842961
    };
    public static final int[] IDS_a4 = {
        16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
        16844049, 16844050, 16844051
    };
    public static final int[] IDS_b4 = {
        16843173, 16844052
    };
    /**
     * Ids 2130969234 to 2130969237 fill indices 5 to 8, and ids 2130969634 to 2130969636 fill 10
     * to 12, just before the last entry, 2130969961.
     */
    public static final int[] IDS_c4 = {
        2130968673, 2130968747, 2130968770, 2130968983, 2130969011, 2130969234, 2130969235, 2130969236,
        2130969237, 2130969548, 2130969634, 2130969635, 2130969636, 2130969961
    };
    /**
     * Every id except 2130969555 also appears in IDS_M0, at other indices: 2130969392 is index 0
     * here and index 14 there.
     */
    public static final int[] IDS_d4 = {
        2130969392, 2130969393, 2130969394, 2130969550, 2130969552, 2130969553, 2130969555, 2130969557
    };
    /**
     * 19 entries whose lower-band part covers 16843551 to 16843560 in full. IDS_i4 and IDS_k4 drop
     * 16843552 and 16843553, so 16843770 is index 10 here but index 8 in those two.
     */
    public static final int[] IDS_h4 = {
        16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
        16843560, 16843770, 16843840, 2130969015, 2130969188, 2130969518, 2130969520, 2130969933, 2130969935,
        2130969937
    };
    /**
     * 21 entries that match IDS_k4 up to index 15. From index 16 on, this array holds 2130969963
     * to 2130969967 and IDS_k4 holds 2130969962 to 2130969966, so index 16 reads 2130969963 here
     * and 2130969962 there.
     */
    public static final int[] IDS_i4 = {
        16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
        16843840, 2130969015, 2130969188, 2130969518, 2130969520, 2130969935, 2130969937, 2130969963,
        2130969964, 2130969965, 2130969966, 2130969967
    };
    public static final int[] IDS_j4 = {
        2130969015, 2130969057, 2130969188, 2130969282, 2130969520, 2130969566, 2130969568, 2130969569,
        2130969570, 2130969571, 2130969700, 2130969935
    };
    public static final int[] IDS_k4 = {
        16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
        16843840, 2130969015, 2130969188, 2130969518, 2130969520, 2130969935, 2130969937, 2130969962,
        2130969963, 2130969964, 2130969965, 2130969966
    };
    /**
     * Ids 2130969520 to 2130969522 at indices 1 to 3 and ids 2130969939 to 2130969941 at indices 7
     * to 9 are consecutive runs.
     */
    public static final int[] IDS_l4 = {
        2130969188, 2130969520, 2130969521, 2130969522, 2130969540, 2130969542, 2130969543, 2130969939,
        2130969940, 2130969941, 2130969956, 2130969957, 2130969958
    };
    /**
     * 76 entries (indices 0 to 75), nine of them lower-band. Its run from 2130969301 lacks both
     * 2130969335 and 2130969347, whereas IDS_e3 lacks only the second.
     */
    public static final int[] IDS_m4 = {
        16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
        2130968732, 2130968733, 2130968734, 2130968811, 2130968964, 2130968965, 2130969192, 2130969301,
        2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309,
        2130969310, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317,
        2130969318, 2130969319, 2130969320, 2130969321, 2130969322, 2130969323, 2130969324, 2130969325,
        2130969326, 2130969327, 2130969328, 2130969329, 2130969330, 2130969331, 2130969332, 2130969333,
        2130969334, 2130969336, 2130969337, 2130969338, 2130969339, 2130969340, 2130969341, 2130969342,
        2130969343, 2130969344, 2130969345, 2130969346, 2130969348, 2130969349, 2130969350, 2130969351,
        2130969352, 2130969353, 2130969354, 2130969355, 2130969356, 2130969359, 2130969364, 2130969446,
        2130969451, 2130969464, 2130969468
    };
    public static final int[] IDS_n4 = {
        16842927, 16842948, 16843046, 16843047, 16843048, 2130969046, 2130969051, 2130969458, 2130969675
    };
    public static final int[] IDS_o4 = {
        16842931, 16842996, 16842997, 16843137
    };
    public static final int[] IDS_p4 = {
        2130969238, 2130969242
    };
    public static final int[] IDS_s4 = {
        16843436, 16843437
    };
    public static final int[] IDS_t4 = {
        2130968700, 2130968701, 2130968702, 2130968703, 2130968707
    };
    /**
     * Six consecutive ids, so index i holds 2130969395 + i for i from 0 to 5.
     */
    public static final int[] IDS_u4 = {
        2130969395, 2130969396, 2130969397, 2130969398, 2130969399, 2130969400
    };
    public static final int[] IDS_v4 = {
        16843296, 16843916, 2130969070, 2130969693, 2130969694, 2130969695, 2130969696
    };
    /**
     * 22 entries. Ids 16843191 to 16843194, at indices 1 to 4 here, are the first four entries of
     * IDS_n5, where they sit at 0 to 3.
     */
    public static final int[] IDS_D4 = {
        16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968707, 2130968708, 2130968994,
        2130969078, 2130969218, 2130969220, 2130969221, 2130969222, 2130969224, 2130969225, 2130969620,
        2130969659, 2130969667, 2130969737, 2130969738, 2130969907
    };
    public static final int[] IDS_Y4 = {
        16842766, 2130968816, 2130969654, 2130969699
    };
    /**
     * Ends with 2130969978 to 2130969980. The last of these is the largest entry in the class and
     * lies 16,513,667 below Integer.MAX_VALUE (2147483647), so it fits an int literal.
     */
    public static final int[] IDS_d5 = {
        16843277, 2130968707, 2130969027, 2130969028, 2130969029, 2130969030, 2130969536, 2130969602,
        2130969978, 2130969979, 2130969980
    };
    public static final int[] IDS_n5 = {
        16843191, 16843192, 16843193, 16843194, 2130969253, 2130969265, 2130969266, 2130969273,
        2130969274, 2130969279
    };
    /**
     * Ids 2130968820 to 2130968823 are consecutive at indices 3 to 6. Id 2130968818, at index 2,
     * is index 7 of IDS_r1.
     */
    public static final int[] IDS_y5 = {
        16843237, 2130968794, 2130968818, 2130968820, 2130968821, 2130968822, 2130968823, 2130969620,
        2130969659, 2130969667, 2130969728, 2130969737, 2130969738
    };
    public static final int[] IDS_J5 = {
        16843015, 2130968777, 2130968779, 2130968781, 2130968782, 2130968787, 2130968810, 2130968825,
        2130969095, 2130969102, 2130969947
    };
    public static final int[] IDS_U5 = {
        2130969729, 2130969730
    };
    public static final int[] IDS_V5 = {
        2130969047, 2130969049, 2130969050, 2130969052, 2130969291
    };
    /**
     * Both ids also occur in IDS_J5, 2130968787 at index 5 and 2130969947 at index 10; 2130969947
     * alone makes up IDS_ja.
     */
    public static final int[] IDS_b6 = {
        2130968787, 2130969947
    };
    /**
     * This pair also appears side by side in IDS_I0, IDS_M0, IDS_r1, IDS_x3, IDS_D4, IDS_y5,
     * IDS_k7, IDS_r7, IDS_c9, IDS_m9, IDS_S9 and IDS_hb. Here it fills indices 0 and 1, while in
     * IDS_hb it sits at 62 and 63.
     */
    public static final int[] IDS_e6 = {
        2130969659, 2130969667
    };
    public static final int[] IDS_h6 = {
        2130969863, 2130969864, 2130969865, 2130969866, 2130969926, 2130969927, 2130969928
    };
    /**
     * This array and IDS_t6 agree at indices 1 and 2. At index 0 this one holds 16843958 and
     * IDS_t6 holds 16842804.
     */
    public static final int[] IDS_p6 = {
        16843958, 16844159, 2130969369
    };
    public static final int[] IDS_t6 = {
        16842804, 16844159, 2130969369
    };
    public static final int[] IDS_x6 = {
        2130968707, 2130968860, 2130969283
    };
    public static final int[] IDS_y6 = {
        2130969388, 2130969390, 2130969530, 2130969746, 2130969891
    };
    /**
     * Ids 16843230 and 16843231, at indices 3 and 4 here, sit at 5 and 6 in IDS_F6, where they are
     * followed by 16843233 instead of 16843232.
     */
    public static final int[] IDS_E6 = {
        16842766, 16842960, 16843156, 16843230, 16843231, 16843232
    };
    /**
     * 23 entries, the first 13 lower-band. It holds 2130968591, the single id missing from the
     * opening run of IDS_E.
     */
    public static final int[] IDS_F6 = {
        16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
        16843235, 16843236, 16843237, 16843375, 2130968591, 2130968611, 2130968613, 2130968672, 2130968968,
        2130969224, 2130969225, 2130969538, 2130969673, 2130969915
    };
    public static final int[] IDS_G6 = {
        16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969589, 2130969739
    };
    public static final int[] IDS_H6 = {
        2130969471, 2130969472, 2130969473, 2130969474, 2130969475, 2130969476
    };
    /**
     * Ids 2130969594 to 2130969596 at indices 6 to 8 also appear together near the end of IDS_e3.
     */
    public static final int[] IDS_I6 = {
        2130968674, 2130968677, 2130969057, 2130969517, 2130969519, 2130969566, 2130969594, 2130969595,
        2130969596, 2130969935
    };
    public static final int[] IDS_J6 = {
        2130969541, 2130969544
    };
    public static final int[] IDS_K6 = {
        2130968681, 2130969012, 2130969293, 2130969478, 2130969518, 2130969677
    };
    public static final int[] IDS_L6 = {
        2130969031, 2130969294
    };
    public static final int[] IDS_M6 = {
        2130969789, 2130969790, 2130969791
    };
    /**
     * Id 2130969659, at index 4, appears here without the 2130969667 that follows it in the arrays
     * listed at IDS_e6.
     */
    public static final int[] IDS_N6 = {
        16843093, 16843097, 16843173, 2130969391, 2130969659
    };
    /**
     * 16 upper-band entries. Ids 2130969262 to 2130969264 fill indices 7 to 9, and ids 2130969276
     * to 2130969279 fill 10 to 13.
     */
    public static final int[] IDS_T6 = {
        2130968614, 2130968707, 2130969078, 2130969251, 2130969252, 2130969257, 2130969258, 2130969262,
        2130969263, 2130969264, 2130969276, 2130969277, 2130969278, 2130969279, 2130969288, 2130969460
    };
    public static final int[] IDS_k7 = {
        2130969195, 2130969260, 2130969462, 2130969550, 2130969555, 2130969557, 2130969659, 2130969667
    };
    /**
     * 36 entries, indices 0 to 35. Index 16 + k holds 2130969264 + k for k from 0 to 7; ids
     * 2130969049 and 2130969050, at indices 5 and 6, are adjacent in IDS_V5 as well.
     */
    public static final int[] IDS_r7 = {
        16842931, 16842964, 16842973, 16843039, 2130968754, 2130969049, 2130969050, 2130969068,
        2130969078, 2130969195, 2130969252, 2130969254, 2130969256, 2130969257, 2130969258, 2130969259,
        2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271,
        2130969275, 2130969277, 2130969279, 2130969280, 2130969460, 2130969659, 2130969667, 2130969740,
        2130969741, 2130969742, 2130969743, 2130969916
    };
    public static final int[] IDS_Z7 = {
        2130968857, 2130969788
    };
    public static final int[] IDS_a8 = {
        2130968687, 2130969054, 2130969055, 2130969056, 2130969368, 2130969442, 2130969450, 2130969523,
        2130969534, 2130969546, 2130969633, 2130969710, 2130969711, 2130969712, 2130969713, 2130969714,
        2130969917, 2130969918, 2130969919
    };
    public static final int[] IDS_b8 = {
        16843126, 16843465, 2130969547
    };
    public static final int[] IDS_c8 = {
        2130969725
    };
    public static final int[] IDS_d8 = {
        16842972, 16843551, 2130969335, 2130969518, 2130969959
    };
    public static final int[] IDS_e8 = {
        2130969423
    };
    public static final int[] IDS_g8 = {
        2130969466, 2130969950
    };
    public static final int[] IDS_j8 = {
        2130969549, 2130969556
    };
    /**
     * Its index 0, 16842948, is the lone entry of IDS_Vc. Ids 2130969133 to 2130969137 are
     * consecutive at indices 3 to 7.
     */
    public static final int[] IDS_k8 = {
        16842948, 16842987, 16842993, 2130969133, 2130969134, 2130969135, 2130969136, 2130969137,
        2130969295, 2130969619, 2130969705, 2130969716
    };
    public static final int[] IDS_m8 = {
        2130969246
    };
    public static final int[] IDS_o8 = {
        2130968742
    };
    /**
     * Its first three ids, 16842804, 16843087 and 16843088, are at indices 0, 3 and 4 of IDS_E8.
     */
    public static final int[] IDS_q8 = {
        16842804, 16843087, 16843088, 2130968707, 2130969032, 2130969034, 2130969078, 2130969186,
        2130969203, 2130969530, 2130969737, 2130969738, 2130969889
    };
    /**
     * 29 entries, the first seven lower-band; ids 2130969647 to 2130969649 are consecutive at
     * indices 22 to 24.
     */
    public static final int[] IDS_E8 = {
        16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968675, 2130968676,
        2130968689, 2130968697, 2130968707, 2130968862, 2130968956, 2130969033, 2130969191, 2130969195,
        2130969203, 2130969228, 2130969292, 2130969597, 2130969598, 2130969647, 2130969648, 2130969649,
        2130969744, 2130969753, 2130969946, 2130969960
    };
    /**
     * Ten ids in two runs of five: 2130968989 to 2130968993 at indices 0 to 4 and 2130968997 to
     * 2130969001 at indices 5 to 9, so the step from index 4 to index 5 is four ids rather than
     * one.
     */
    public static final int[] IDS_R8 = {
        2130968989, 2130968990, 2130968991, 2130968992, 2130968993, 2130968997, 2130968998, 2130968999,
        2130969000, 2130969001
    };
    public static final int[] IDS_c9 = {
        2130968975, 2130968976, 2130968977, 2130968978, 2130968979, 2130968980, 2130968981, 2130969659,
        2130969667, 2130969737, 2130969738
    };
    public static final int[] IDS_m9 = {
        16843039, 16843040, 16843840, 2130968707, 2130968737, 2130968987, 2130969659, 2130969667
    };
    /**
     * 25 entries, five lower-band. Consecutive triples sit at indices 12 to 14 (from 2130969869),
     * 15 to 17 (from 2130969875) and 18 to 20 (from 2130969883).
     */
    public static final int[] IDS_s9 = {
        16842766, 16842788, 16843078, 16843486, 16843487, 2130969193, 2130969194, 2130969286, 2130969287,
        2130969467, 2130969859, 2130969862, 2130969869, 2130969870, 2130969871, 2130969875, 2130969876,
        2130969877, 2130969883, 2130969884, 2130969885, 2130969922, 2130969923, 2130969924, 2130969929
    };
    public static final int[] IDS_R9 = {
        2130969702, 2130969703, 2130969704
    };
    /**
     * Ids 2130968707 and 2130968708 are at indices 4 and 5, and the array ends with the pair
     * listed at IDS_e6 at indices 8 and 9.
     */
    public static final int[] IDS_S9 = {
        16843039, 2130968612, 2130968678, 2130968704, 2130968707, 2130968708, 2130969078, 2130969443,
        2130969659, 2130969667
    };
    public static final int[] IDS_da = {
        16842930, 16843126, 16843131, 16843362, 2130969584
    };
    public static final int[] IDS_ea = {
        16842960, 2130968966
    };
    public static final int[] IDS_fa = {
        16843036, 16843156, 16843157, 16843158, 16843532, 16843533
    };
    public static final int[] IDS_ga = {
        16843161
    };
    public static final int[] IDS_ha = {
        2130969035
    };
    /**
     * Id 16843074, at index 2, is also index 0 of IDS_B; ids 2130969872 to 2130969874 are
     * consecutive at indices 8 to 10.
     */
    public static final int[] IDS_ia = {
        16843044, 16843045, 16843074, 2130969678, 2130969709, 2130969755, 2130969756, 2130969758,
        2130969872, 2130969873, 2130969874, 2130969921, 2130969931, 2130969932
    };
    public static final int[] IDS_ja = {
        2130969947
    };
    public static final int[] IDS_la = {
        16842754, 16842994, 16843087
    };
    /**
     * 27 entries, so 26 is the last valid index. Values rise by one from 2130969759 to 2130969780
     * at indices 0 to 21, then skip 2130969781 and 2130969784, so index 22 holds 2130969782 and
     * index 24 holds 2130969785.
     */
    public static final int[] IDS_pa = {
        2130969759, 2130969760, 2130969761, 2130969762, 2130969763, 2130969764, 2130969765, 2130969766,
        2130969767, 2130969768, 2130969769, 2130969770, 2130969771, 2130969772, 2130969773, 2130969774,
        2130969775, 2130969776, 2130969777, 2130969778, 2130969779, 2130969780, 2130969782, 2130969783,
        2130969785, 2130969786, 2130969787
    };
    /**
     * 16 entries, twelve lower-band. Ids 16842901 to 16842904 at indices 0 to 3 and ids 16843105
     * to 16843108 at indices 6 to 9 are consecutive.
     */
    public static final int[] IDS_Ra = {
        16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
        16843108, 16843692, 16844165, 2130969174, 2130969183, 2130969792, 2130969847
    };
    public static final int[] IDS_fb = {
        2130969842
    };
    /**
     * 74 entries, indices 0 to 73, seven lower-band. Index 7 + k holds 2130968759 + k for k from 0
     * to 10.
     */
    public static final int[] IDS_hb = {
        16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968759, 2130968760,
        2130968761, 2130968762, 2130968763, 2130968764, 2130968765, 2130968766, 2130968767, 2130968768,
        2130968769, 2130969002, 2130969003, 2130969004, 2130969005, 2130969006, 2130969007, 2130969013,
        2130969014, 2130969084, 2130969085, 2130969086, 2130969087, 2130969088, 2130969089, 2130969090,
        2130969091, 2130969096, 2130969097, 2130969098, 2130969099, 2130969100, 2130969101, 2130969103,
        2130969104, 2130969107, 2130969197, 2130969198, 2130969199, 2130969200, 2130969208, 2130969209,
        2130969210, 2130969211, 2130969561, 2130969562, 2130969563, 2130969564, 2130969565, 2130969574,
        2130969575, 2130969576, 2130969586, 2130969587, 2130969588, 2130969659, 2130969667, 2130969718,
        2130969719, 2130969720, 2130969721, 2130969722, 2130969723, 2130969724, 2130969750, 2130969751,
        2130969752
    };
    public static final int[] IDS_Cc = {
        16842804, 2130969092, 2130969093
    };
    /**
     * 30 entries; ids 2130969894 to 2130969899 are consecutive at indices 22 to 27, and the array
     * ends at index 29 with 2130969902.
     */
    public static final int[] IDS_Gc = {
        16842927, 16843072, 2130968778, 2130968870, 2130968871, 2130968969, 2130968970, 2130968971,
        2130968972, 2130968973, 2130968974, 2130969387, 2130969389, 2130969444, 2130969460, 2130969528,
        2130969529, 2130969584, 2130969745, 2130969747, 2130969748, 2130969890, 2130969894, 2130969895,
        2130969896, 2130969897, 2130969898, 2130969899, 2130969901, 2130969902
    };
    public static final int[] IDS_Hc = {
        16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968707
    };
    public static final int[] IDS_Qc = {
        16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
        16843770, 16843840, 2130969933
    };
    /**
     * Id 2130969294, at index 5, is also index 1 of IDS_L6.
     */
    public static final int[] IDS_Rc = {
        16842960, 2130968695, 2130968962, 2130968963, 2130969073, 2130969294, 2130969515, 2130969566,
        2130969717, 2130969934, 2130969936
    };
    public static final int[] IDS_Sc = {
        2130968966, 2130969612, 2130969613, 2130969614, 2130969615
    };
    public static final int[] IDS_Tc = {
        16842752, 16842970, 2130969551, 2130969554, 2130969857
    };
    /**
     * The pair 2130968707 and 2130968708 at indices 1 and 2 also sits side by side in IDS_x3,
     * IDS_D4 and IDS_S9, at other indices.
     */
    public static final int[] IDS_Uc = {
        16842964, 2130968707, 2130968708
    };
    /**
     * Its one id, 16842948, is index 0 of IDS_e3, IDS_f3, IDS_h3, IDS_m4 and IDS_k8, and index 1
     * of IDS_n4.
     */
    public static final int[] IDS_Vc = {
        16842948
    };
    /**
     * Ids 16842994 and 16842995 are adjacent at indices 1 and 2; 16842994 is also index 1 of
     * IDS_la and index 0 of IDS_g.
     */
    public static final int[] IDS_Wc = {
        16842960, 16842994, 16842995
    };
}

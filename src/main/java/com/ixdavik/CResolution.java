package com.ixdavik;

/**
 * This class is in charge to define constants related to each resolution.
 *
 */
public class CResolution {

	/* billboard type int */
	public static final int BILLBOARD_TYPE = 1;
	/* promo intent parameter */
	public static final int PROMO_PARAMETER = 3;
	
	/* rbc type int */
	public static final int RBC_PARAMETER = 1;
	
	
	/* coupons type int */
	public static final int COUPONS_TYPE = 2;
	/* billboard intent parameter */
	public static final int BILLBOARD_PARAMETER = 2;
	
	/* Billboards spacing */
	public static final int BILLBOARD_HIGH_SPACING = -50;
	public static final int BILLBOARD_XHIGH_SPACING = -80;
	/* Coupons spacing */
	public static final int COUPONS_HIGH_SPACING = -70;
	public static final int COUPONS_XHIGH_SPACING = -90;	
	/* Billboars & coupons spacing - LOW */
	public static final int COUPONS_LOW_SPACING = -40;
	public static final int BILLBOARD_LOW_SPACING = -40;
	/* Billboars & coupons spacing - MEDIUM */
	public static final int COUPONS_MEDIUM_SPACING = -70;
	public static final int BILLBOARD_MEDIUM_SPACING = -50;
	
	
	/* coupons dimensions */
	public static final int [] COUPON_DIM_LOW = {160,185};
	/**
	 * COUPON_DIM_LOW is the base pair and the others scale it by about the same factor on both
	 * axes: MEDIUM ×1.5 (160 → 240, 185 → 278), HIGH ×2, XHIGH ×3 (556 rather than 555), XXHIGH
	 * ×4.
	 */
	public static final int [] COUPON_DIM_MEDIUM = {240,278};
	public static final int [] COUPON_DIM_HIGH = {320,370};
	public static final int [] COUPON_DIM_XHIGH = {480,556};
	public static final int [] COUPON_DIM_XXHIGH = {640,740};
	
	/* Download coupon delta */
	public static final int [] DOWNLOAD_COUPON_DELTA_L = {2,4};
	/**
	 * MEDIUM and HIGH share the same delta {6,9}, while every other density has its own pair.
	 */
	public static final int [] DOWNLOAD_COUPON_DELTA_M = {6,9};
	public static final int [] DOWNLOAD_COUPON_DELTA_H = {6,9};
	public static final int [] DOWNLOAD_COUPON_DELTA_XH = {8,17};
	public static final int [] DOWNLOAD_COUPON_DELTA_XXH = {10,25};
	
}

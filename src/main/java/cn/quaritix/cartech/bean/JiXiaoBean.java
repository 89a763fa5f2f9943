/*
 * Field names must equal the reply's JSON keys; a key that differs leaves its field null or zero.
 */
package cn.quaritix.cartech.bean;

/**
 * The getTechnicianProfit reply, read by Gson.
 */
public class JiXiaoBean {
	public Technician technician;
	public Total thisweekTotal;
	public Total lastweekTotal;
	public Total lastThreeMonty;

	public static class Technician {
		public String id;
		public String trueName;
	}

	public static class Total {
		public float techStar;
		public double income;
		public int orderNum;
	}
}

/*
 * Enums for the request parameters and status codes exchanged with the server API, some with
 * Chinese comments giving their meaning. Where an enum has convert(int), it maps a wire integer to
 * a constant and falls back to a fixed default for unknown codes. Where it has toValue(), it maps
 * a constant back to its integer. convert is an instance method whose result ignores the receiver,
 * so any constant can call it; for example, ORDER.convert(3) returns RAIDERS. MomentaryType,
 * MomentaryStatus, StoreStatus and OrderStatus have both methods, and their known codes
 * round-trip.
 */
package com.taldania.finance.platform.api;

public class DataConstants
{

	// 接口实体类型：图片类型
	public enum ImageType
	{
		U1, U2, U3, S1, S2, S31, S32, S4
	}

	public enum FavoriteStoreType
	{
		favorite, consumption, all
	}

	// 邮箱还是手机号, phone:手机号,mail:邮箱
	public enum CheckType
	{
		phone, mail
	}

	// 操作类型,get:关注,del:取消关注
	public enum FavoriteActionType
	{
		get, del
	}

	public enum CheckBindingType
	{
		// bind:绑定,unbing:重置
		bind, unbing
	}

	public enum HeartBeatType
	{
		ORDER, TASKS, RAIDERS;
		/**
		 * Codes 1 to 3 map in order, and any other code, such as 0 or 7, returns ORDER, so code 1
		 * and an unknown code give the same result.
		 */
		public HeartBeatType convert(int type)
		{
			switch (type)
			{
				case 1:
					return ORDER;
				case 2:
					return TASKS;
				case 3:
					return RAIDERS;
				default:
					return ORDER;
			}

		}
	}

	public enum HeartBeatStoreType
	{
		SYSTEM, ORDER;
		/**
		 * Code 1 gives SYSTEM, and both 2 and every other value, such as 0, give ORDER.
		 */
		public HeartBeatStoreType convert(int type)
		{
			switch (type)
			{
				case 1:
					return SYSTEM;
				case 2:
					return ORDER;

				default:
					return ORDER;
			}

		}

	}

	public enum CardType
	{
		favorite, order, all
	}

	public enum MomentaryType
	{
		COUPON, TASK, RAIDERS;
		/**
		 * Codes 1 to 3 map in order, and anything else returns COUPON. This is the inverse of
		 * toValue below, so TASK.toValue() is 2 and convert(2) gives back TASK.
		 */
		public MomentaryType convert(int type)
		{
			switch (type)
			{
				case 1:
					return COUPON;
				case 2:
					return TASK;
				case 3:
					return RAIDERS;
				default:
					return COUPON;
			}

		}

		public int toValue()
		{
			switch (this)
			{
				case COUPON:
					return 1;
				case TASK:
					return 2;
				case RAIDERS:
					return 3;
			}
			// Java needs a return after a switch with no default even when every constant has a
			// case, so this line runs only for a constant added without its own case.
			return 1;
		}

	}

	public enum CouponState
	{
		UNCLAIMED, VALID, NOTIME, UNVALID;
		/**
		 * Only 0, 1 and 2 have their own constants, and every other state, negatives included,
		 * becomes UNVALID.
		 */
		public CouponState convert(int state)
		{
			switch (state)
			{
				case 0:
					return UNCLAIMED;
				case 1:
					return VALID;
				case 2:
					return NOTIME;
				default:
					return UNVALID;
			}

		}

	}

	public enum UserCardType
	{
		all,// 全部
		favorite,// 关注
		order,// 消费

	}

	public enum MomentaryStatus
	{
		UNCLAIMED, COLLECT, DELETED;
		
		/**
		 * Codes 0 to 2 map in order, and unknown codes read as UNCLAIMED.
		 */
		public MomentaryStatus convert(int status)
		{
			switch (status)
			{
				case 0:
					return UNCLAIMED;
				case 1:
					return COLLECT;
				case 2:
					return DELETED;
				default:
					return UNCLAIMED;
			}

		}

		public int toValue()
		{
			switch (this)
			{
				case UNCLAIMED:
					return 0;
				case COLLECT:
					return 1;
				case DELETED:
					return 2;
			}
			return 1;
		}

	}

	// 接口关注参数
	public enum CouponLikeType
	{
		OK, CANCEL;
		/**
		 * OK sends 0 and CANCEL sends 2, and no constant produces 1.
		 */
		public int toValue()
		{
			switch (this)
			{
				case OK:
					return 0;
				case CANCEL:
					return 2;
			}
			return 2;
		}

	}

	// 接口品优券参数
	public enum CouponOrderType
	{
		RECOMMENDATION, DISTANCE;
		// 推荐: 1 距离: 2
		public int toValue()
		{
			switch (this)
			{
				case RECOMMENDATION:
					return 1;
				case DISTANCE:
					return 2;
			}
			return 2;
		}

	}

	// 接口品优券参数
	public enum CouponSortType
	{
		TIME, RECEIVING, SHOP;

		// 时间: 1 领用量: 2 店铺: 3
		
		public int toValue()
		{
			switch (this)
			{
				case TIME:
					return 1;
				case RECEIVING:
					return 2;
				case SHOP:
					return 3;
			}
			return 3;
		}
	}

	// 接口品优券参数
	public enum CouponAscType
	{
		ASC, DESC;
		// 升序: 0 降序: 1
		public int toValue()
		{
			switch (this)
			{
				case ASC:
					return 0;
				case DESC:
					return 1;
			}
			return 1;
		}
	}

	public enum StoreStatus
	{
		PENDING, NORMAL, CANCELLED;
		// 0 = 待生效 1 = 正常 2 = 已注销
		public int toValue()
		{
			switch (this)
			{
				case PENDING:
					return 0;
				case NORMAL:
					return 1;
				case CANCELLED:
					return 2;
			}
			return 1;
		}

		public StoreStatus convert(int status)
		{
			switch (status)
			{
				case 0:
					return PENDING;
				case 1:
					return NORMAL;
				case 2:
					return CANCELLED;
				default:
					return PENDING;
			}

		}
	}

	public enum OrderStatus
	{
		CONFIRMED, REVIEW, COMPLETION, FAILED;
		/**
		 * Codes 0 to 3 map in order, and an unknown code such as -1 reads as CONFIRMED.
		 */
		public OrderStatus convert(int status)
		{
			switch (status)
			{
				case 0:
					return CONFIRMED;
				case 1:
					return REVIEW;
				case 2:
					return COMPLETION;
				case 3:
					return FAILED;
				default:
					return CONFIRMED;
			}

		}

		public int toValue()
		{
			switch (this)
			{
				case CONFIRMED:
					return 0;
				case REVIEW:
					return 1;
				case COMPLETION:
					return 2;
				case FAILED:
					return 3;
			}
			return 1;
		}

	}

}

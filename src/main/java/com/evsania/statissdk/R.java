package com.evsania.statissdk;

public final class R {
	public final static class string {
		public static final int app_name = 0x7f08003d;
	}
}

package game.airshift.home;

public final class R {
	private R() {}
	public static final class drawable {
		public static int air_shift_glyph = 0x7f020000;
		public static int air_shift_mark = 0x7f020001;
		private drawable() {}
	}
	public static final class mipmap {
		public static int app_icon = 0x7f030000;
		private mipmap() {}
	}
	public static final class color {
		public static int icon_background = 0x7f010000;
		private color() {}
	}
}

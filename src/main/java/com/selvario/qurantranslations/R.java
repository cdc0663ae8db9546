package com.selvario.qurantranslations;

public final class R {

	private R() {
		// no instance
	}

	public static final class array {

		private array() {
			// no instance
		}

		public static final int translations_available = 2130903055;
	}

	public static final class string {

		private string() {
			// no instance
		}

		public static final int app_name = 2131886130;
		public static final int default_lang_code = 2131886355;
		public static final int default_translation_file;
		public static final int no_lang_code = 2131887157;

		static {
			default_translation_file = 2131886359;
		}
	}
}

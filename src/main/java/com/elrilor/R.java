package com.elrilor;

public final class R {

	public static final class attr {
		/**
		 * animation duration.<br/>
		 */
		public static final int animation_duration = 2130772046;
		/**
		 * bottom layout id.<br/>
		 */
		public static final int bottom_layout = 2130772044;
		/**
		 * break line attribute.<br/>
		 */
		public static final int breakline = 2130772022;
		/**
		 * horizontal spacing of flow layout.<br/>
		 */
		public static final int horizontal_spacing = 2130772019;
		/**
		 * layout spacing attribute.<br/>
		 */
		public static final int layout_spacing = 2130772021;
		/**
		 * overlap ratio.<br/>
		 */
		public static final int overlap_ratio = 2130772047;
		/**
		 * whether this view can be dragged to bottom.<br/>
		 */
		public static final int slideable_to_bottom = 2130772049;
		/**
		 * whether this view can be dragged to top.<br/>
		 */
		public static final int slideable_to_top = 2130772048;
		/**
		 * top layout id.<br/>
		 */
		public static final int top_layout = 2130772045;
		/**
		 * vertical spacing of the flow layout.<br/>
		 */
		public static final int vertical_spacing = 2130772020;
	}

	public static final class id {
		public static final int description = 2131427627;
		/** passcode input box 1 **/
		public static final int editText1 = 2131427546;
		/** passcode input box 2 **/
		public static final int editText2 = 2131427547;
		/** passcode input box 3 **/
		public static final int editText3 = 2131427548;
		/** passcode input box 4 **/
		public static final int editText4 = 2131427549;
		/**
		 * error label.
		 */
		public static final int error = 2131427550;
		/** passcode title label */
		public static final int passcodeTitle = 2131427545;
	}

	public static final class layout {
		/**
		 * activity layout to check passcode.
		 */
		public static final int check_passcode_activity = 2130903082;
		/**
		 * activity layout to set passcode
		 */
		public static final int passcode_setter_activity = 2130903136;
	}

	public static final class string {
		public static final int confirm_passcode = 2131624057;
		public static final int conflictPasscodes = 2131624059;
		public static final int enter_passcode = 2131624082;
		public static final int passcodeDescription = 2131624194;
		public static final int passcode_and_confimation_not_the_same = 2131624195;
		public static final int passcode_description = 2131624196;
		/**
		 * passcode error text
		 */
		public static final int passcode_error = 2131624197;
		public static final int passcode_incorrect = 2131624209;
	}

	public static final class styleable {
		public static final int[] FlowLayout = { 0x7f010033, 0x7f010034 };
		/**
		 * break line attribute<br/>
		 */
		public static final int FlowLayout_LayoutParams_breakline = 1;
		public static final int FlowLayout_LayoutParams_layout_spacing = 0;
		public static final int FlowLayout_horizontal_spacing = 0;
		public static final int FlowLayout_vertical_spacing = 1;
		public static final int[] FlowLayout_LayoutParams = {
				0x7f010035,
				0x7f010036 };

		public static final int PanelsLayout_animation_duration = 2;
		public static final int PanelsLayout_bottom_layout = 0;
		public static final int PanelsLayout_overlap_ratio = 3;
		public static final int PanelsLayout_slideable_to_bottom = 5;
		public static final int PanelsLayout_slideable_to_top = 4;
		public static final int PanelsLayout_top_layout = 1;
		public static final int[] PanelsLayout = { 0x7f01004c,
				0x7f01004d, 0x7f01004e,
				0x7f01004f, 0x7f010050,
				0x7f010051 };

	}
}

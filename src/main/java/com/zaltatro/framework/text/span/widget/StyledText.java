package com.zaltatro.framework.text.span.widget;

import android.text.SpannableStringBuilder;

/**
 * Text with styled spans (a song or singer name with the matched part highlighted).
 */
public class StyledText extends SpannableStringBuilder {
}

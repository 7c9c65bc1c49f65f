package com.mobsandgeeks.ui;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class attr {
        /** 
 Declare custom attribute: customTypeface 
         */
        public static final int customTypeface=0x7f010093;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f0200a8;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
    }
    public static final class styleable {
        /** Attributes that can be used with a TypefaceTextView.
         <p>Includes the following attributes:</p>
         <table>
          <colgroup align="left" />
          <colgroup align="left" />
          <tr><th>Attribute</th><th>Description</th></tr>
          <tr><td><code>{@link #TypefaceTextView_customTypeface com.mobsandgeeks.ui:customTypeface}</code></td><td></td></tr>
         </table>
         @see #TypefaceTextView_customTypeface
         */
        public static final int[] TypefaceTextView={
            0x7f010093
        };
        /**
          <p>This symbol is the offset where the {@link com.mobsandgeeks.ui.R.attr#customTypeface}
          attribute's value can be found in the {@link #TypefaceTextView} array.


          <p>Must be a string value, using <code>\\;</code> to escape characters such as
<code>\\n</code> or <code>\\uxxxx</code> for a Unicode character.
													        <p>This may also be a reference to a resource (in the form
	                      "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>") or
	                      theme attribute (in the form
	                      "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
	                      containing a value of this type.
	              @attr name com.mobsandgeeks.ui:customTypeface
		   */
        public static final int TypefaceTextView_customTypeface = 0;
    };
}

/*
 * Shows the source code screen from the sourcecode layout and turns one TextView into a tappable
 * link whose target and label both come from string resources.
 */
package biz.lanvaren.flashlightpro;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

/**
 * 
 * Class which show dialog to pass source code of application
 * 
 * 
 */

public class SourceCode extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sourcecode);
		
		TextView tvSiteAddress = (TextView) findViewById(R.id.sourcecodeWebPage);
		String strWebPageCaption = "<a href='"+this.getString(R.string.contact_sourcecode_page)+
				"'>" + this.getString(R.string.contact_sourcecode_page_label) + "</a>";
		tvSiteAddress.setText(Html.fromHtml(strWebPageCaption));
		// Without LinkMovementMethod the anchor from Html.fromHtml would show as styled text, but
		// tapping it would not open the link.
		tvSiteAddress.setMovementMethod(LinkMovementMethod.getInstance());
	}	
}

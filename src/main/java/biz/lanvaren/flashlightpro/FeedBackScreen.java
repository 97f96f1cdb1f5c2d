/*
 * Shows the feedback layout and turns one text view into a tappable link whose target and visible
 * label both come from string resources.
 */
package biz.lanvaren.flashlightpro;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

public class FeedBackScreen extends Activity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        
        TextView tvSiteAddress = (TextView) findViewById(R.id.linkSiteAddress);
        String text = "<a href='" + this.getString(R.string.contact_market)+ "'>" + this.getString(R.string.contact_market_label) + "</a>";
        tvSiteAddress.setText(Html.fromHtml(text));
        // Html.fromHtml turns the anchor into a URL span, but taps only open it once
        // LinkMovementMethod is set on the view.
        tvSiteAddress.setMovementMethod(LinkMovementMethod.getInstance());
    }
    
}

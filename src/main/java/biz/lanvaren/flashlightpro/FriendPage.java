/*
 * Shows a download prompt followed by a tappable link, and a QR code image that a click toggles
 * between enlarged and original size. onCreate builds the link from three string resources, keeps
 * the image view and clears the scale flag. btQRCodeClick reads that flag to pick the animation
 * and then flips it, so clicks alternate between the two animations.
 */
package biz.lanvaren.flashlightpro;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FriendPage extends Activity
{

    public LinearLayout bottomLayout;
    private Animation scaleAnimation;
    private ImageView imageQRCode;
    /**
     * True while the QR code is shown enlarged; it decides which animation the next click plays.
     */
    private boolean imageIsScaled;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friendpage);
        
        // Add link to website on the screen
        TextView tvSiteAddress = (TextView) findViewById(R.id.linkSiteAddress);
        String textline = this.getString(R.string.friendPageDownloadText);
        String text = textline + " <a href='" + this.getString(R.string.contact_market)+ "'>" + this.getString(R.string.contact_market_label) + "</a>";
        tvSiteAddress.setText(Html.fromHtml(text));
        tvSiteAddress.setMovementMethod(LinkMovementMethod.getInstance());
        
        imageQRCode = ((ImageView)findViewById(R.id.friendPageQRCode));
        imageIsScaled = false;
    }

    /**
     * Each click plays the opposite of the previous one: the first click plays scale_on, the
     * second scale_off, and the third scale_on again.
     */
    public void btQRCodeClick(View view)
    {
        if (imageIsScaled == false)
        {
            // Enlarge image
            scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_on);
            imageIsScaled = true;
        }
        else
        {
            // Compress image to initial size 
            scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_off);
            imageIsScaled = false;
        }
        // Fill-after keeps the image at the animation's final size; without it the view would jump
        // back to its original size when the animation ends.
        scaleAnimation.setFillAfter(true);
        imageQRCode.startAnimation(scaleAnimation);
    }

}

// Stand-in for the unserved ad service: a plain 50dp-high grey bar reading "Ad <unit id>"
// where a banner ad would be shown.
package standin.ads;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class BannerView extends TextView {
    public BannerView(Context context, String adUnitId) {
        super(context);
        int height = Math.round(50 * context.getResources().getDisplayMetrics().density);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        setBackgroundColor(0xFFE0E0E0);
        setTextColor(0xFF212121);
        setGravity(Gravity.CENTER);
        setText("Ad " + adUnitId);
    }
}

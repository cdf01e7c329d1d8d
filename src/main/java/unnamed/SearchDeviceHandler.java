/*
 * Drives the device search screen's list and its four-image animation by message code. Codes 1 to
 * 4 each start one animation on its image and make that image visible. Code 5 stops all four
 * animations, hides the images and drops any queued 1 to 4 messages. Code 6 ends the list's
 * refresh and load-more state and sets scanning to true. Other codes are ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.lanvavik.one.activity.SearchDeviceActivity;

public class SearchDeviceHandler extends Handler {
	
	final SearchDeviceActivity activity;
	
	public SearchDeviceHandler(SearchDeviceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		switch (msg.what) {
		// Stops the refresh and load-more indicators before calling setScanning with true.
		case 6:
			SearchDeviceActivity.getDeviceList(activity).stopRefresh();
			SearchDeviceActivity.getDeviceList(activity).stopLoadMore();

			SearchDeviceActivity.callSetScanning(activity, true);

			break;
		// Each of codes 1 to 4 pairs one image with its own numbered animation.
		case 1:
			SearchDeviceActivity.getAnimImage1(activity).startAnimation(SearchDeviceActivity.getAnimation1(activity));
			SearchDeviceActivity.getAnimImage1(activity).setVisibility(View.VISIBLE);
			break;
		case 2:
			SearchDeviceActivity.getAnimImage2(activity).startAnimation(SearchDeviceActivity.getAnimation2(activity));
			SearchDeviceActivity.getAnimImage2(activity).setVisibility(View.VISIBLE);
			break;
		case 3:
			SearchDeviceActivity.getAnimImage3(activity).startAnimation(SearchDeviceActivity.getAnimation3(activity));
			SearchDeviceActivity.getAnimImage3(activity).setVisibility(View.VISIBLE);
			break;
		case 4:
			SearchDeviceActivity.getAnimImage4(activity).startAnimation(SearchDeviceActivity.getAnimation4(activity));
			SearchDeviceActivity.getAnimImage4(activity).setVisibility(View.VISIBLE);
			break;
		case 5:
			// Teardown runs in order: each animation is cancelled, then detached from its view
			// with setAnimation(null), then the view is hidden as GONE so it takes no layout
			// space.
			SearchDeviceActivity.getAnimation1(activity).cancel();
			SearchDeviceActivity.getAnimation2(activity).cancel();
			SearchDeviceActivity.getAnimation3(activity).cancel();
			SearchDeviceActivity.getAnimation4(activity).cancel();

			SearchDeviceActivity.getAnimImage1(activity).setAnimation(null);
			SearchDeviceActivity.getAnimImage2(activity).setAnimation(null);
			SearchDeviceActivity.getAnimImage3(activity).setAnimation(null);
			SearchDeviceActivity.getAnimImage4(activity).setAnimation(null);

			SearchDeviceActivity.getAnimImage1(activity).setVisibility(View.GONE);
			SearchDeviceActivity.getAnimImage2(activity).setVisibility(View.GONE);
			SearchDeviceActivity.getAnimImage3(activity).setVisibility(View.GONE);
			SearchDeviceActivity.getAnimImage4(activity).setVisibility(View.GONE);

			// Pending 1 to 4 messages are removed from the handler returned by getHandler, so a
			// delayed start cannot show an image again after the stop.
			SearchDeviceActivity.getHandler(activity).removeMessages(1);
			SearchDeviceActivity.getHandler(activity).removeMessages(2);
			SearchDeviceActivity.getHandler(activity).removeMessages(3);
			SearchDeviceActivity.getHandler(activity).removeMessages(4);

			break;
		default:
			break;
		}
	}

}

package unnamed;

import java.util.HashMap;
import java.util.Map;

class UnBindThread extends Thread {
    final UnBindConfirmListener owner;

    UnBindThread(UnBindConfirmListener listener) {
        owner = listener;
    }

    @Override
    public void run() {
        // Runs the form POST off the calling thread. The response is posted to resultHandler as code
        // 26, with the response in obj.
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "unBindUserInfo");
        params.put("openId", owner.owner.openId);
        params.put("productNumber", owner.owner.productNumber);
        owner.owner.resultHandler.sendMessage(owner.owner.resultHandler.obtainMessage(26,
                HttpUtils.postForm(params, "unBindUserInfo")));
    }
}

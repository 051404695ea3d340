// Stands in for SafeWebViewBridge's InjectedChromeClient: injects the Java bridge into each page and answers its prompt() calls.
package cn.pedant.SafeWebViewBridge;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class InjectedChromeClient extends WebChromeClient {
    private final JsCallJava jsCallJava;
    private boolean injected;

    public InjectedChromeClient(String injectedName, Class injectedCls) {
        this(new JsCallJava(injectedName, injectedCls));
    }

    public InjectedChromeClient(JsCallJava jsCallJava) {
        this.jsCallJava = jsCallJava;
    }

    /** The bridge is injected early in each load and once more when the page is complete. */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (newProgress <= 25) {
            if (!injected) {
                view.loadUrl(jsCallJava.getPreloadInterfaceJS());
                injected = true;
            }
        } else if (newProgress >= 100) {
            view.loadUrl(jsCallJava.getPreloadInterfaceJS());
            injected = false;
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        if (message != null && message.startsWith("{") && message.contains("\"method\"")) {
            result.confirm(jsCallJava.call(view, message));
            return true;
        }
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }
}

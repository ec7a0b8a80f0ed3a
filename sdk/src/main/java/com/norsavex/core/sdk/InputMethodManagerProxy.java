/*
 * Forwards input-method requests that arrive through a binder interface to the platform
 * InputMethodManager, acting on a view that a delegate supplies. Each method of proxyStub posts
 * its work to the UI thread with ThreadUtils.runOnUiThread. There it reads the delegate's current
 * view and drops the request if that view is null. RemoteHandle wraps the same stub as a
 * Parcelable so its binder can be written into a Parcel and turned back into an interface on the
 * reading side.
 */
package com.norsavex.core.sdk;

import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.view.View;
import android.view.inputmethod.CursorAnchorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.InputMethodManager;

import com.norsavex.core.shared.IInputMethodManagerProxy;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class InputMethodManagerProxy {
    /**
     * Queried on every request rather than cached, so a view the delegate replaces or clears later
     * is picked up by the next call.
     */
    private final InputManagerProxyDelegate delegate;

    private View getDelegateView() {
        return delegate.getView();
    }

    /**
     * Writing and reading must stay symmetric: writeToParcel writes exactly one strong binder and
     * createFromParcel reads exactly one back, passing it through Stub.asInterface.
     */
    public static class RemoteHandle implements Parcelable {
        public static final Parcelable.Creator<RemoteHandle> CREATOR =
                new Parcelable.Creator<RemoteHandle>() {
                    public RemoteHandle createFromParcel(Parcel in) {
                        return new RemoteHandle(IInputMethodManagerProxy.Stub.asInterface(in.
                                readStrongBinder()));
                    }

                    public RemoteHandle[] newArray(int size) {
                        return new RemoteHandle[size];
                    }
                };

        private final IInputMethodManagerProxy proxy;

        /**
         * Private, so handles are created only by getRemoteHandle or by CREATOR when unparcelling.
         */
        private RemoteHandle(IInputMethodManagerProxy proxy) {
            this.proxy = proxy;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeStrongInterface(proxy);
        }

        IInputMethodManagerProxy getProxy() {
            return proxy;
        }
    }

    /**
     * Resolves the manager from the view's context on each call, so callers must have checked that
     * the view is non-null first, as every handler below does.
     */
    private InputMethodManager getInputMethodManager() {
        return (InputMethodManager) getDelegateView().
            getContext().
            getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Every method returns to the binder caller before the work runs. Any outcome reaches the
     * caller only through the ResultReceiver it passed in, if at all.
     */
    private final IInputMethodManagerProxy proxyStub = new IInputMethodManagerProxy.Stub() {
        @Override
        public void restartInput() {
            ThreadUtils.runOnUiThread(()->{
                if (delegate.getView() == null) {
                    return;
                }
                getInputMethodManager().restartInput(getDelegateView());
            });
        }

        @Override
        public void showSoftInput(int flags, ResultReceiver resultReceiver) {
            ThreadUtils.runOnUiThread(()->{
                if (getDelegateView() == null) {
                    return;
                }
                // A suppressed request is dropped after the null check, so InputMethodManager is
                // never called and this code never notifies resultReceiver.
                if (delegate.shouldSuppressOnScreenKeyboard(getDelegateView())) {
                    return;
                }
                getInputMethodManager().showSoftInput(getDelegateView(), flags, resultReceiver);
            });
        }

        @Override
        public void hideSoftInputFromWindow(int flags, ResultReceiver resultReceiver) {
            ThreadUtils.runOnUiThread(()->{
                if (getDelegateView() == null) {
                    return;
                }
                getInputMethodManager().hideSoftInputFromWindow(getDelegateView().getWindowToken(),
                        flags, resultReceiver);
            });
        }

        @Override
        public void updateSelection(int selStart, int selEnd, int candidatesStart, int candidatesEnd) {
            ThreadUtils.runOnUiThread(()->{
                if (getDelegateView() == null) {
                    return;
                }
                getInputMethodManager().updateSelection(getDelegateView(), selStart, selEnd,
                        candidatesStart, candidatesEnd);
            });
        }

        @Override
        public void updateCursorAnchorInfo(CursorAnchorInfo cursorAnchorInfo) {
            ThreadUtils.runOnUiThread(()->{
                if (getDelegateView() == null) {
                    return;
                }
                getInputMethodManager().updateCursorAnchorInfo(getDelegateView(), cursorAnchorInfo);
            });
        }

        @Override
        public void updateExtractedText(int token, ExtractedText text) {
            ThreadUtils.runOnUiThread(()->{
                if (getDelegateView() == null) {
                    return;
                }
                getInputMethodManager().updateExtractedText(getDelegateView(), token, text);
            });
        }

        @Override
        public void notifyUserAction() {
            ThreadUtils.runOnUiThread(() -> {
                if (getDelegateView() == null) {
                    return;
                }

                // The reflective call runs only on API level M (23) or lower; on any newer level
                // the request is a no-op.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    return;
                }

                InputMethodManager inputMethodManager = getInputMethodManager();

                try {
                    // Looked up reflectively by name. A missing method, an access failure or an
                    // exception inside it is swallowed, so the call is best-effort.
                    Method notifyUserActionMethod =
                            InputMethodManager.class.getMethod("notifyUserAction");
                    notifyUserActionMethod.invoke(inputMethodManager);
                } catch (NoSuchMethodException ignore) {
                } catch (IllegalAccessException ignore) {
                } catch (IllegalArgumentException ignore) {
                } catch (InvocationTargetException ignore) {}
            });
        }
    };

    /**
     * Each call creates a new handle, but every handle wraps the same proxyStub instance.
     */
    public RemoteHandle getRemoteHandle() {
        return new RemoteHandle(proxyStub);
    }

    /**
     * Package-level access to the stub itself, without going through a Parcel.
     */
    IInputMethodManagerProxy getStub() {
        return proxyStub;
    }

    public interface InputManagerProxyDelegate {
        boolean shouldSuppressOnScreenKeyboard(View view);
        View getView();
    }

    public InputMethodManagerProxy(InputManagerProxyDelegate delegate) {
        this.delegate = delegate;
    }
}

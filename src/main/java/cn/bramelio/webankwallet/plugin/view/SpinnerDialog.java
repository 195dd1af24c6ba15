/*
 * A LoadingController preset to the spinning style and made non-cancelable. Its show, dismiss and
 * isShowing pass straight to the superclass, and updateMessage forwards to setMessage.
 */
package cn.bramelio.webankwallet.plugin.view;

import android.content.Context;

import cn.bramelio.webankwallet.plugin.view.loading.LoadingController;

/**
 * 功能: 可以显示加载动画和描述文字的dialog, 包含show,dismiss,isShowing,updateMessage方法 <br>
 */
public class SpinnerDialog extends LoadingController {

    public SpinnerDialog(Context context) {

        super(context);
        // The cancelable flag is only read when the dialog is first shown, so it has to be set
        // here, before any show.
        this.setStyle(Style.SPIN_INDETERMINATE).setCancelable(false);
    }

    /**
     * 更新要显示的文字
     */
    public void updateMessage(String message) {
        super.setMessage(message);
    }

    @Override
    public LoadingController show() {
        return super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public boolean isShowing() {
        return super.isShowing();
    }
}

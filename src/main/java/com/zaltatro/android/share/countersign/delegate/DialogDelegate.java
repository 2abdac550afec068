/*
 * Wraps a Dialog and, as soon as the delegate is built, wires its close button and back area to
 * dismiss it. Content setup is left to subclasses through initContent and loadContent. A Bundle
 * can be attached with setExtras and read back with getExtras; it stays null until set.
 */
package com.zaltatro.android.share.countersign.delegate;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.zaltatro.shiqu.R;

public abstract class DialogDelegate {
    private Dialog dialog = null;
    private Bundle extras = null;

    /**
     * 构造器
     *
     * @param dialog
     */
    public DialogDelegate(Dialog dialog) {
        this.dialog = dialog;
        // Runs inside the constructor, so the dialog's content view must already hold these views.
        // Any id that is not found is simply skipped.
        bindDialogButtons();
    }

    private void bindDialogButtons() {
        //根据id在布局中找到控件对象
        View vBtnClose = dialog.findViewById(R.id.iv_close);
        //为按钮绑定点击事件监听器
        if (vBtnClose != null) {
            vBtnClose.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }
            );
        }

        View vBack = dialog.findViewById(R.id.ff_back);
        if (vBack != null) {
            vBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        // 空监听器,使该区域可点击并消费点击事件
        View vFlDialg = dialog.findViewById(R.id.fl_dialog);
        if (vFlDialg != null) {
            // Unlike the two listeners above, a tap on this area leaves the dialog open.
            vFlDialg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    /**
     * 初始化对话框内View
     */
    public abstract void initContent();

    /**
     * 加载对话框内容
     */
    public abstract void loadContent();

    public Dialog getDialog() {
        return dialog;
    }

    /**
     * 设置Bundle数据文件
     *
     * @param data
     */
    public void setExtras(Bundle data) {
        // No method here reads the extras; subclasses fetch them with getExtras, which returns
        // null until this has been called.
        this.extras = data;
    }

    /**
     * 获得Bundle数据文件
     *
     * @return
     */
    public Bundle getExtras() {
        return extras;
    }
}

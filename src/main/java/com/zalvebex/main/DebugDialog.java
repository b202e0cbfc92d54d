/*
 * Shows a floating control panel: a draggable menu button opens or closes a group of buttons, and
 * each button injects one key event (media, home, menu, back or D-pad) through KeyMan. Dragging
 * the button first closes the group, then moves the button with DisplayUtils.moveBy. Opening
 * places the group through DisplayUtils.showViewInQuadrant relative to the button. The quit button
 * hands the fragment to an OnCloseListener, which setOnCloseListener must supply before it is
 * pressed.
 */
package com.zalvebex.main;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.zalvebex.util.DisplayUtils;
import com.zalvebex.util.MoveOnTouchListener;

public class DebugDialog extends Fragment {
    /**
     * Whether this group is VISIBLE is the menu's open or closed state; hideMenu and showMenu swap
     * the button icon to match.
     */
    private View btnGroup;
    private ImageButton menuBtn;
    private OnCloseListener mOnCloseListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View dialog_layout = inflater.inflate(R.layout.debug_dialog, null);
        btnGroup = dialog_layout.findViewById(R.id.btnGroup);
        menuBtn = (ImageButton)dialog_layout.findViewById(R.id.menuBtn);
        menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btnGroup.getVisibility() == View.VISIBLE) {
                    hideMenu();
                } else {
                    showMenu();
                }
            }
        });
        // Click and touch listeners share menuBtn; onMove closes the group first so it is not left
        // at the button's old spot after the drag.
        menuBtn.setOnTouchListener(new MoveOnTouchListener() {
            @Override
            public void onMove(View view, float byX, float byY) {
                hideMenu();
                DisplayUtils.moveBy(byX, byY, view);
            }
        });
        btnGroup.findViewById(R.id.quit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No null check: a quit press before setOnCloseListener throws
                // NullPointerException.
                mOnCloseListener.onClose(DebugDialog.this);
            }
        });
        btnGroup.findViewById(R.id.pause).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each panel button sends exactly one key code and keeps no state, so pressing
                // play twice just sends two play events.
                KeyMan.inputKeyEvent(KeyEvent.KEYCODE_MEDIA_PAUSE);
            }
        });
        btnGroup.findViewById(R.id.play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyMan.inputKeyEvent(KeyEvent.KEYCODE_MEDIA_PLAY);
            }
        });

        btnGroup.findViewById(R.id.stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyMan.inputKeyEvent(KeyEvent.KEYCODE_MEDIA_STOP);
            }
        });
        btnGroup.findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyMan.inputKeyEvent(KeyEvent.KEYCODE_HOME);
            }
        });
        btnGroup.findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyMan.inputKeyEvent(KeyEvent.KEYCODE_MENU);
            }
        });
        btnGroup.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyMan.inputKeyEvent(KeyEvent.KEYCODE_BACK);
            }
        });

        btnGroup.findViewById(R.id.up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyMan.inputKeyEvent(KeyEvent.KEYCODE_DPAD_UP);
            }
        });
        btnGroup.findViewById(R.id.down).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyMan.inputKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN);
            }
        });

        btnGroup.findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyMan.inputKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT);
            }
        });
        btnGroup.findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyMan.inputKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT);
            }
        });
        return dialog_layout;
    }

    /**
     * The visibility guard makes repeat calls harmless, which matters because onMove calls this on
     * every drag step.
     */
    private void hideMenu() {
        if (btnGroup.getVisibility() == View.VISIBLE) {
            menuBtn.setImageResource(R.drawable.menu);
            btnGroup.setVisibility(View.GONE);
        }
    }

    /**
     * The icon switches to circle_delete while the group is open, so the same button now reads as
     * close.
     */
    private void showMenu() {
        if (btnGroup.getVisibility() != View.VISIBLE) {
            menuBtn.setImageResource(R.drawable.circle_delete);
            DisplayUtils.showViewInQuadrant(menuBtn, btnGroup);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The cast requires a parent layout whose children get MarginLayoutParams; on any
        // configuration change the left margin is forced to 0 whatever it was.
        ViewGroup.MarginLayoutParams childLayoutParams =
                (ViewGroup.MarginLayoutParams)menuBtn.getLayoutParams();
        childLayoutParams.leftMargin = 0;
        menuBtn.setLayoutParams(childLayoutParams);
    }

    public void setOnCloseListener(OnCloseListener listener) {
        mOnCloseListener = listener;
    }

    /**
     * The callback receives the fragment itself so the host can remove this exact instance.
     */
    public interface OnCloseListener {
        void onClose(Fragment fragment);
    }
}

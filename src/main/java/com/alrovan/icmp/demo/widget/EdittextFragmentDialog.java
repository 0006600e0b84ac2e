/*
 * A dialog for editing a group name. setArguments captures the previous name, and onCreateView
 * inflates the layout by name, pre-fills the field and wires the cancel and confirm buttons.
 * Confirm validates the text and passes accepted names to the DialogState callback, along with the
 * context given to setDialogState. The callback must be set before the user taps, or confirm does
 * nothing.
 */
package com.alrovan.icmp.demo.widget;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alrovan.icmp.demo.huanxinutil.HuanxinUtil;

/**
 * 输入框dialog
 *
 */
public class EdittextFragmentDialog extends DialogFragment
{
    String oldName;
    
    EditText et_name;
    
    TextView tv_cancel;
    
    TextView tv_confirm;
    
    DialogState dialogState;
    
    Context parentContext;
    
    @Override
    public void setArguments(Bundle args)
    {
        super.setArguments(args);
        // The bundle must be non-null here, and it must be set before the view is created, since
        // onCreateView reads oldName.
        oldName = args.getString("oldName");
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View inflate = inflater.inflate(
            HuanxinUtil.get().getLayoutId(getActivity(), "fragment_edittext_fragment_dialog"), container, false);
        et_name =
            (EditText)inflate.findViewById(HuanxinUtil.get().getId(getActivity(), "et_name"));
        tv_cancel =
            (TextView)inflate.findViewById(HuanxinUtil.get().getId(getActivity(), "tv_cancel"));
        tv_confirm =
            (TextView)inflate.findViewById(HuanxinUtil.get().getId(getActivity(), "tv_confirm"));
        
        if (!TextUtils.isEmpty(oldName))
        {
            et_name.setText(oldName);
            // Places the cursor after the last character; for example, oldName "Team" gives
            // selection 4.
            et_name.setSelection(oldName.length());
        }
        tv_cancel.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // Cancel notifies the callback only when one is set, but it always closes the
                // dialog.
                if (dialogState != null)
                {
                    dialogState.cancle();
                }
                dismiss();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String name = et_name.getText().toString();
                // With no DialogState set, no branch runs: nothing is validated and the dialog
                // stays open.
                if (dialogState != null)
                {
                    // An empty name and a whitespace-only name such as "  " get the same toast.
                    // They need separate checks because "  " is not empty until trimmed. Each
                    // rejection still closes the dialog.
                    if (TextUtils.isEmpty(name))
                    {
                        Toast.makeText(getActivity(), "群名不能为空", Toast.LENGTH_LONG).show();
                        dismiss();
                    }
                    else if (TextUtils.isEmpty(name.trim()))
                    {
                        Toast.makeText(getActivity(), "群名不能为空", Toast.LENGTH_LONG).show();
                        dismiss();
                    }
                    else if (name.equals(oldName))
                    {
                        Toast.makeText(getActivity(), "两次群名不要相同", Toast.LENGTH_LONG).show();
                        dismiss();
                    }
                    else
                    {
                        // The untrimmed text is passed on, with parentContext rather than the
                        // dialog's own activity.
                        dialogState.confirm(parentContext, name);
                        dismiss();
                    }
                }
            }
        });
        return inflate;
    }
    
    public void setDialogState(DialogState dialogState, Context parentContext)
    {
        this.dialogState = dialogState;
        this.parentContext = parentContext;
    }
    
    /**
     * Receives the confirmed name, or a notice that the user cancelled.
     */
    public interface DialogState
    {
        void confirm(Context context, String name);
        
        void cancle();
    }
}

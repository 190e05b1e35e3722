/*
 * Runs one of five UI actions on a CustomerActivity, chosen by type: showing a PIN dialog, posting
 * an ErrorDialogRunnable, calling a phone number in either of two branches, or scheduling a
 * delayed CustomerActivityTask before posting an IntentTask. The three untyped slots are cast
 * inside b() to whatever the chosen branch expects, so the type and the slot contents must agree.
 * Four of the five branches hold the activity through a WeakReference and skip the activity work
 * once it has been collected. Case 1 holds the activity strongly.
 */
package com.dorvano.client.layout.activities;

import android.content.Intent;

import com.dorvano.data.Company;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.TimeInterval;

import java.lang.ref.WeakReference;

public final class CustomerActionBlock2 implements Blocks.Block
{
    /**
     * Slot contents depend on type. The first constructor stores them in order, and the second
     * puts the block in the second slot and the text in the third.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final int type;


    @Override
    public void b()
    {
        switch(type)
        {
            case 0:
                final WeakReference<CustomerActivity> activityReference1 = (WeakReference<CustomerActivity>) first;
                final Company company = (Company) second;
                final String requestCode = (String) third;

                // If the activity has been collected, the PIN dialog is not shown and nothing else
                // happens.
                CustomerActivity customerActivity1 = activityReference1.get();
                if(customerActivity1 != null)
                    customerActivity1.showPinDialog(company, requestCode);
                break;

            case 1:
                // The activity reference is strong here, so no null check is made. The dialog
                // runnable, in mode 4, is posted to the activity's UI thread with the interval and
                // completion.
                final CustomerActivity customerActivity2 = (CustomerActivity) first;
                final TimeInterval animationInterval = (TimeInterval) second;
                final Blocks.Block completion = (Blocks.Block) third;

                customerActivity2.runOnUiThread(new ErrorDialogRunnable(4, customerActivity2, animationInterval, completion));
                break;

            case 2:
                final WeakReference<CustomerActivity> activityReference3 = (WeakReference<CustomerActivity>) first;
                final String phoneNumber3 = (String) third;
                final WeakActivityBlock myControlledActionBlock3 = (WeakActivityBlock) second;

                // Cases 2 and 3 call the number only while the activity is alive. They run the
                // WeakActivityBlock afterwards in every case, even when the activity is gone.
                CustomerActivity customerActivity3 = activityReference3.get();
                if(customerActivity3 != null)
                    customerActivity3.callNumber(phoneNumber3);

                myControlledActionBlock3.b();
                break;

            case 3:
                final WeakReference<CustomerActivity> activityReference4 = (WeakReference<CustomerActivity>) first;
                final String phoneNumber4 = (String) third;
                final WeakActivityBlock myControlledActionBlock4 = (WeakActivityBlock) second;

                CustomerActivity customerActivity4 = activityReference4.get();
                if(customerActivity4 != null)
                    customerActivity4.callNumber(phoneNumber4);

                myControlledActionBlock4.b();
                break;

            default:
                // Any type other than 0 to 3 ends up here.
                final WeakReference<CustomerActivity> activityReference = (WeakReference<CustomerActivity>) first;
                final TimeInterval delay = (TimeInterval) second;
                final Intent postRecreationIntent = (Intent) third;

                CustomerActivity customerActivity = activityReference.get();
                if(customerActivity != null)
                {
                    // The mode-19 task is scheduled first, after the interval converted to
                    // milliseconds, and then the IntentTask is posted to the UI thread. Neither
                    // happens if the activity was collected.
                    customerActivity.postDelayed(new CustomerActivityTask(customerActivity, 19), delay.toMilliseconds());
                    customerActivity.runOnUiThread(new IntentTask(customerActivity, postRecreationIntent, 1));
                }

                break;
        }
    }


    public CustomerActionBlock2(int type, Object first, Object second, Object third)
    {
        this.type = type;
        this.first = first;
        this.second = second;
        this.third = third;
    }


    /**
     * Matches the slot layout read by cases 2 and 3: the reference goes in the first slot, the
     * block in the second and the text in the third.
     */
    public CustomerActionBlock2(WeakReference reference, String text, Blocks.Block block, int type)
    {
        this.type = type;
        this.first = reference;
        this.third = text;
        this.second = block;
    }
}

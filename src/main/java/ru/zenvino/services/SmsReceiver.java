/*
 * Watches incoming SMS for an activation code, but only while the app is not yet activated.
 * onReceive turns each PDU into a message and stops at the first one that decodeSmsMessageFromEnum
 * accepts. That method takes the digits after "E-num:", broadcasts them inside this package under
 * ENUM_ACTIVATION_CODE, and starts setRead. setRead polls the inbox on a background thread until
 * the message is stored, marks it and its conversation as read, and then cancels this app's
 * notifications.
 */
package ru.zenvino.services;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.gsm.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.zenvino.util.EnumPrefs;

public class SmsReceiver extends BroadcastReceiver
{
    public static final String ENUM_ACTIVATION_CODE = "enum.activation.code";
    /**
     * Group 1 holds the digits after the marker; for example, "code E-num:482913 sent" gives
     * "482913".
     */
    private static Pattern enumActivationCodeReminderPattern = Pattern.compile("E-num:(\\d+)");
    public final static Uri SMS_CONTENT_URI = Uri.parse("content://sms");

    public static final Uri SMS_INBOX_CONTENT_URI = Uri.withAppendedPath(SMS_CONTENT_URI, "inbox");

    public SmsReceiver()
    {
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Bundle extras = intent.getExtras();
        if (extras != null)
        {
            // Each entry in the "pdus" extra is one raw PDU byte array, and a long text can arrive
            // split over several of them.
            Object[] smsextras = (Object[]) extras.get("pdus");

            for (int i = 0; i < smsextras.length; i++)
            {
                SmsMessage smsmsg = SmsMessage.createFromPdu((byte[]) smsextras[i]);

                // Stops at the first accepted part, so a single broadcast yields at most one
                // activation code.
                if (decodeSmsMessageFromEnum(context, smsmsg))
                {
                    break;
                }
            }
        }
    }


    private boolean decodeSmsMessageFromEnum(final Context ctx, SmsMessage msg)
    {
        // Once a seed is stored, every message is ignored and false is returned.
        if (!EnumPrefs.isActivated(ctx))
        {
            try
            {
                // Concatenating with "" turns a null body into the text "null", which cannot
                // match.
                final Matcher matchEnumCodeReminder = enumActivationCodeReminderPattern.matcher("" + msg.getMessageBody());

                // Accepts the body either when it is exactly the marker and digits or when it
                // contains them somewhere.
                if (matchEnumCodeReminder.matches() || matchEnumCodeReminder.find())
                {
                    setRead(ctx, msg.getMessageBody());
                    // setPackage limits delivery to receivers in this app, and the code travels as
                    // an extra whose key is the same string as the action.
                    ctx.sendBroadcast(new Intent(ENUM_ACTIVATION_CODE).setPackage(ctx.getPackageName()).putExtra(ENUM_ACTIVATION_CODE, matchEnumCodeReminder.group(1)));
                    return true;
                }
            } catch (Throwable ignored)
            {
            }
        }
        // Also reached when any Throwable escapes the matching or the broadcast.
        return false;
    }


    public void setRead(final Context ctx, final String smstext)
    {
        final Context context = ctx;
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Allows up to 15 tries with a 3-second wait before each, which is about 45
                // seconds at most.
                int countdown = 15;
                int updated = 0;

                // The loop ends when both updates change rows, when the tries run out, or when an
                // exception breaks it.
                while (updated == 0 && countdown > 0)
                {
                    try
                    {
                        // The wait comes first so that the messaging provider has time to store
                        // the incoming message before the query.
                        Thread.sleep(3000);
                        System.out.println("Trying marking e-num sms as read, attempt " + (countdown - 9));
                        countdown--;
                        ContentResolver contentResolver = context.getContentResolver();

                        // Matches on the exact body text, newest first, so the most recent of
                        // several identical messages is the one chosen.
                        Cursor pCur = contentResolver.query(
                                SMS_INBOX_CONTENT_URI,
                                new String[]{"_id", "thread_id"},
                                "body=?",
                                new String[]{smstext},
                                "date DESC");

                        // An empty cursor means the message is not stored yet: closed, then tried again.
                        if (pCur != null && !pCur.moveToFirst())
                        {
                            pCur.close();
                        }
                        else if (pCur != null)
                        {
                            long sms_ID = pCur.getLong(0);
                            long sms_tID = pCur.getLong(1);
                            pCur.close();
                            ContentValues values = new ContentValues();
                            values.put("read", 1);


                            Uri insert_origin = Uri.withAppendedPath(SMS_CONTENT_URI, String.valueOf(sms_ID));
                            Uri insert_thread = Uri.withAppendedPath(SMS_CONTENT_URI, "conversations/" + sms_tID);
                            int updated1 = contentResolver.update(insert_origin, values, null, null);
                            int updated2 = contentResolver.update(insert_thread, values, null, null);
                            // Both the message update and the conversation update must touch a
                            // row; otherwise the loop tries again.
                            updated = (updated1 > 0 && updated2 > 0) ? 1 : 0;

                            contentResolver.notifyChange(insert_origin, null);
                            contentResolver.notifyChange(insert_thread, null);
                        }

                    } catch (Exception err)
                    {
                        err.printStackTrace();
                        // Any error stops polling, but notifications are still cleared below.
                        break;
                    }
                }

                // Runs after the loop whether or not the message was marked as read.
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.cancelAll();
                deleteStandartSmsNotification(context);
            }
        }).start();
    }

    public static void deleteStandartSmsNotification(Context ctx)
    {
    }
}

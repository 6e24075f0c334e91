/*
 * Receives the SEND_THIRD_NOTIFICATION broadcast from another app. It turns the extras in its
 * "third_bundle" bundle into a ThirdModel notification and sends that to the watch as JSON through
 * ProtocolHelper.sendJsonToWatch. Numeric fields arrive as strings and fall back to defaults when
 * absent. Each of the three icons is either taken from the bundle as raw bytes or built from a
 * bundled PNG and packed by ProtocolHelper. Every uuid received is appended to a static list that
 * all instances in the process share and that getUuids returns.
 */
package com.fentetia.watchme.module.thirdapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;

import com.fentetia.watchme.gson.ThirdModel;
import com.fentetia.watchme.gson.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import com.google.gson.GsonBuilder;
import unnamed.Log2;
import unnamed.ProtocolHelper;

public class ThirdMessager extends BroadcastReceiver
{

    /**
     * Grows by one entry per handled broadcast, duplicates included, and nothing in this class
     * removes entries; getUuids returns this same list object.
     */
    private static ArrayList uuids = new ArrayList();

    public static ArrayList getUuids()
    {
        return uuids;
    }

    public ThirdMessager()
    {
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        Log2.log("ThirdMessager", "ThirdMessager.onReceive()");
        // Any other action is ignored. A null action throws here, and a missing "third_bundle"
        // extra makes getString on the next line throw.
        if (action.equals("com.watchme.action.SEND_THIRD_NOTIFICATION"))
        {
            Bundle bundle = intent.getBundleExtra("third_bundle");
            String uuid = bundle.getString("thrid_uuid");
            uuids.add(uuid);
            ArrayList uuidList = uuids;
            String listedUuid;
            byte iconBytes[];
            ThirdModel.Nofity nofity;
            String templateTypeText;
            String alertTypeText;
            String keyEventText;
            String title;
            String subTitle;
            String content;
            String titleIcon;
            String leftIcon;
            String rightIcon;
            int templateType;
            int alertType;
            int keyEvent;
            ThirdModel thirdModel;
            // Logs every uuid received so far; the log call sits in the loop's update clause, so
            // it runs after each element is read.
            for (Iterator iterator = uuidList.iterator(); iterator.hasNext(); Log2.log("ThirdMessager", "uuid------------:" + listedUuid))
            {
                listedUuid = (String)iterator.next();
            }

            templateTypeText = bundle.getString("template_type");
            alertTypeText = bundle.getString("alert_type");
            keyEventText = bundle.getString("key_event");
            title = bundle.getString("title");
            subTitle = bundle.getString("sub_title");
            content = bundle.getString("content");
            // Null or empty strings take defaults (template 1, alert 1, key event 0). Any other
            // text must parse as a decimal int or Integer.valueOf throws NumberFormatException:
            // "2" gives 2, but "two" aborts the broadcast.
            if (templateTypeText == null || templateTypeText.equals(""))
            {
                templateType = 1;
            } else
            {
                templateType = Integer.valueOf(templateTypeText).intValue();
            }
            if (alertTypeText == null || alertTypeText.equals(""))
            {
                alertType = 1;
            } else
            {
                alertType = Integer.valueOf(alertTypeText).intValue();
            }
            if (keyEventText == null || keyEventText.equals(""))
            {
                keyEvent = 0;
            } else
            {
                keyEvent = Integer.valueOf(keyEventText);
            }
            Log2.log("ThirdMessager", "thrid_uuid:" + uuid);
            Log2.log("ThirdMessager", "main_title:" + title);
            Log2.log("ThirdMessager", "sub_title:" + subTitle);
            Log2.log("ThirdMessager", "content:" + content);
            Log2.log("ThirdMessager", "type:" + templateTypeText);
            Log2.log("ThirdMessager", "alert_type:" + alertTypeText);
            Log2.log("ThirdMessager", "key_event:" + keyEventText);
            iconBytes = bundle.getByteArray("title_icon");
            titleIcon = "";
            // Supplied icon bytes are only Base64 encoded, not packed, so the sender must give
            // them already in the form sent to the watch. The default path reads the 32x32 asset
            // (1024 pixels, stride 32) and packs it with packIconBlackAsZero.
            if (iconBytes == null || iconBytes.length == 0)
            {
                // no icon supplied: use the bundled 32x32 default
                Bitmap bitmap = Utils.getBitmap(context, "default_alert.png");
                int pixels[] = new int[1024];
                bitmap.getPixels(pixels, 0, 32, 0, 0, 32, 32);
                byte packed[] = ProtocolHelper.packIconBlackAsZero(pixels);
                if (!packed.equals(null))
                {
                    // NO_WRAP keeps the Base64 text on one line with no trailing newline, since
                    // each icon ends up as a single JSON string.
                    titleIcon = Base64.encodeToString(packed, Base64.NO_WRAP);
                }
            } else
            {
                titleIcon = Base64.encodeToString(iconBytes, Base64.NO_WRAP);
            }
            iconBytes = bundle.getByteArray("left_icon");
            leftIcon = "";
            // The left and right buttons default to 8x8 assets, 64 pixels with stride 8, packed by
            // packBitmask rather than by the title icon's packer.
            if (iconBytes == null || iconBytes.length == 0)
            {
                Bitmap bitmap = Utils.getBitmap(context, "left_close.png");
                int pixels[] = new int[64];
                bitmap.getPixels(pixels, 0, 8, 0, 0, 8, 8);
                byte packed[] = ProtocolHelper.packBitmask(pixels);
                if (!packed.equals(null))
                {
                    leftIcon = Base64.encodeToString(packed, Base64.NO_WRAP);
                }
            } else
            {
                leftIcon = Base64.encodeToString(iconBytes, Base64.NO_WRAP);
            }
            iconBytes = bundle.getByteArray("right_icon");
            rightIcon = "";
            if (iconBytes == null || iconBytes.length == 0)
            {
                Bitmap bitmap = Utils.getBitmap(context, "right_confirm.png");
                int pixels[] = new int[64];
                bitmap.getPixels(pixels, 0, 8, 0, 0, 8, 8);
                byte packed[] = ProtocolHelper.packBitmask(pixels);
                if (!packed.equals(null))
                {
                    rightIcon = Base64.encodeToString(packed, Base64.NO_WRAP);
                }
            } else
            {
                rightIcon = Base64.encodeToString(iconBytes, Base64.NO_WRAP);
            }
            Log2.log("ThirdMessager", "ThirdMessager.onReceive()>>sender:" + title + " & content:" + content);
            // The id is drawn fresh for each broadcast from 0 to 65534.
            nofity = new ThirdModel.Nofity(templateType, 1, (new Random()).nextInt(65535), alertType, title, subTitle, content, keyEvent, titleIcon, leftIcon, rightIcon);
            thirdModel = new ThirdModel(nofity);
            GsonBuilder gsonBuilder = new GsonBuilder();
            // serializeNulls keeps fields such as a missing title in the JSON as null instead of
            // dropping them.
            gsonBuilder.serializeNulls();
            String json = gsonBuilder.create().toJson(thirdModel);
            ProtocolHelper.sendJsonToWatch(json);
            Log2.log("ThirdMessager", "jsonString:" + json);
            return;
        }
    }
}

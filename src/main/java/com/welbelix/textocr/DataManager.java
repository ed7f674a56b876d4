/*
 * Keeps the saved recognition records and the usage and ad flags. sharedManager creates one
 * instance on first use and fills ocrs from data.json under UIApplication.mAppPath. Each insert,
 * update or delete edits that list and then rewrites the whole file through saveData. The daily
 * usage counter lives in shared preferences as a date string plus a count: updateUse writes it,
 * and todayTime and isLimited read it. isLimited, showChaping and showAd all return false while
 * RemoteManager reports review mode or the VIP flag is set.
 */
package com.welbelix.textocr;

import android.os.Build;
import android.widget.Toast;

import com.welbelix.lib.FileHelper;
import com.welbelix.lib.JsonHelper;
import com.welbelix.lib.RemoteManager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DataManager {

    private static DataManager _instance = null;
    /**
     * Held newest first, because both insertOcr overloads add at index 0. HistoryActivity binds
     * rows straight to this list by position, so each change needs saveData to reach disk and an
     * adapter refresh to reach the screen.
     */
    public ArrayList<OcrInfo> ocrs = new ArrayList<OcrInfo>();
    
    public static DataManager sharedManager()
    {
        // The file is read only on the first call. Later calls return the same instance and list
        // without reloading.
        if(_instance == null)
        {
            _instance = new DataManager();
            _instance.loadData();
        }
        return _instance;
    }


    /**
     * Turns each element of the JSON array into an OcrInfo, keeping file order. Null content or an
     * IOException leaves ocrs empty and shows no message.
     */
    private void loadData()
    {
        try
        {
            String content = FileHelper.readFileAsString(UIApplication.mAppPath +"data.json");
            if (content != null)
            {
                List<Object> list = (List<Object>) JsonHelper.toList(content);
                for (int i = 0; i < list.size(); i++)
                {
                    Map<String, String> map = (Map)list.get(i);
                    OcrInfo ocr = new OcrInfo(map);
                    ocrs.add(ocr);
                }
            }

        }catch (IOException e)
        {

        }
    }

    /**
     * Returns the stored count only when last_use equals today's yyyy-MM-dd string. On a new day
     * it reads as 0 without writing, so the reset happens in updateUse.
     */
    public int todayTime()
    {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String    todayString    = formatter.format(curDate);
        String last = UIApplication.getSharedPreferences().getString("last_use","");
        if (last.equalsIgnoreCase(todayString))
        {
            return UIApplication.getSharedPreferences().getInt("today_time",0);
        }
        return 0;
    }

    /**
     * On the same day the count goes up by one, e.g. 2 becomes 3. With a different or absent date,
     * last_use becomes today and the count restarts at 1.
     */
    public void updateUse()
    {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String todayString    = formatter.format(curDate);
        String last = UIApplication.getSharedPreferences().getString("last_use","11");
        if (last.equalsIgnoreCase(todayString))
        {
            int t = todayTime()+1;
            UIApplication.getSharedPreferences().edit().putInt("today_time",t).commit();
        }else {
            UIApplication.getSharedPreferences().edit().putString("last_use",todayString).commit();
            UIApplication.getSharedPreferences().edit().putInt("today_time",1).commit();
        }
    }

    /**
     * The limit applies once todayTime reaches 3, so after the third updateUse of a day this
     * returns true.
     */
    public boolean isLimited()
    {
        if (RemoteManager.sharedManager().inReview()) return false;
        else
        {
            if (DataManager.sharedManager().isVip()) return false;
            else
            {
                int t = todayTime();
                return t >= 3;
            }
        }
    }

    public void setVip(boolean isVip)
    {
        UIApplication.getSharedPreferences().edit().putBoolean("is_vip",isVip).commit();
    }

    public boolean isVip()
    {
        boolean isVip = UIApplication.getSharedPreferences().getBoolean("is_vip",false);
        return isVip;
    }

    /**
     * Like showAd, but also false when the lowercased device brand contains either of two fixed
     * strings. A null brand falls through to true.
     */
    public boolean showChaping()
    {
        if (RemoteManager.sharedManager().inReview()) return false;
        else if (isVip()) return false;
        else if (Build.BRAND!= null && (Build.BRAND.toLowerCase().contains("huawei") || Build.BRAND .toLowerCase().contains("honor")))
        {
            return false;
        }
        else
        {
            return true;
        }
    }


    public boolean showAd()
    {
        if (RemoteManager.sharedManager().inReview()) return false;
        else if (isVip()) return false;
        else
        {
            return true;
        }
    }

    /**
     * Rewrites the whole file from the in-memory list in order; a write error is shown to the user,
     * and memory and disk then drift apart.
     */
    private void saveData()
    {
        ArrayList<HashMap<String,Object>> result = new ArrayList<HashMap<String, Object>>();
        for (int i =0;i< ocrs.size();i++)
        {
            HashMap<String, Object> map = ocrs.get(i).encodeAsDic();
            result.add(map);
        }
        String path = UIApplication.mAppPath + "data.json";
        try
        {
            FileHelper.writeFileAsString(path, JsonHelper.toJSON(result).toString());
        }catch (IOException e)
        {
            Toast.makeText(UIApplication.getApp(), "保存失败", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The argument is not read. The caller must already have changed the object held in ocrs,
     * since the whole list is what gets saved.
     */
    public void updateOcr(OcrInfo ocr)
    {
        saveData();
    }

    public void deleteOcr(OcrInfo ocr)
    {
        ocrs.remove(ocr);
        saveData();
    }

    /**
     * The names are copied into a fresh list, so later changes to the caller's list leave the
     * record alone. The digest is the first 100 characters, e.g. a 250-character text keeps
     * characters 0 to 99. Null or empty text leaves digest unset and saves no content.
     */
    public OcrInfo insertOcr(String content, ArrayList<String> names)
    {
        OcrInfo ocr = new OcrInfo();
        ocr.ocrID = UUID.randomUUID().toString();
        if (content != null && content.length() > 0)
        {
            ocr.digest = content.substring(0,Math.min(100,content.length()));
            ocr.saveContent(content);
        }
        ocr.imageUrls = new ArrayList<String>();
        ocr.imageUrls.addAll(names);
        ocrs.add(0,ocr);
        saveData();
        return ocr;
    }

    public OcrInfo insertOcr(String content,String imagePath)
    {
        OcrInfo ocr = new OcrInfo();
        ocr.ocrID = UUID.randomUUID().toString();
        if (content != null && content.length() > 0)
        {
            ocr.digest = content.substring(0,Math.min(100,content.length()));
            ocr.saveContent(content);
        }
        // The copy gets a new random name, not the source file's name. Its destination comes from
        // imagePathFor(0), asked for after that name is put in imageUrls.
        String newImagePath = UUID.randomUUID().toString();
        ocr.imageUrls = new ArrayList<String>();
        ocr.imageUrls.add(newImagePath);
        FileHelper.copyFile(new File(imagePath),new File(ocr.imagePathFor(0)));
        ocrs.add(0, ocr);
        saveData();
        return ocr;
    }

}

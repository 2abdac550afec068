/*
 * Stores one yes/no flag as a single byte in the app-private file "CheckIPLog" and reads it back,
 * so the value outlives the process.
 */
package com.zaltatro.common.service;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class CheckIpFlagStore
{
    private Context context;

    public CheckIpFlagStore(Context context)
    {
        this.context = context;
    }

    public void writeFlag(boolean can)
    {
        FileOutputStream fos = null;
        try
        {
            // Mode 0 is Context.MODE_PRIVATE, which replaces any earlier content, so the file
            // holds only the latest byte.
            fos = this.context.openFileOutput("CheckIPLog", 0);
            if (can)
                fos.write(1);
            else
                fos.write(0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (fos != null)
                    fos.close();
            }
            catch (IOException e)
            {
            }
        }
    }

    public int readFlag()
    {
        // The result is 1 when the file is absent or when opening or reading fails; an empty file
        // gives -1 from read().
        int result = 1;
        FileInputStream fis = null;
        try
        {
            File log = this.context.getFileStreamPath("CheckIPLog");
            if (log.exists())
            {
                fis = this.context.openFileInput("CheckIPLog");
                // This reads only the first byte, which is 0 or 1 as written by writeFlag.
                result = fis.read();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (fis != null)
                    fis.close();
            }
            catch (IOException e)
            {
            }
        }
        return result;
    }
}

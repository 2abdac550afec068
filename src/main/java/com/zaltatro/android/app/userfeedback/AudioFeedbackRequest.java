/*
 * Uploads the raw audio file behind a recognition record as the POST body. Its identifying
 * parameters are prepared in the constructor. Field initializers run before the constructor body,
 * so baseId (from the app UUID hash, or the clock on failure) and fpId are already set when getMid
 * and getFpid are put into params. The constructor signs app id, client version and a seconds
 * timestamp with MD5, then maps the record's result type to a status code.
 */
package com.zaltatro.android.app.userfeedback;

import com.zaltatro.android.audioidentify.AudioIdentifyRequest;
import com.zaltatro.android.app.config.ConfigKeys;
import com.zaltatro.android.common.entity.RecognizeRecord;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.protocol.BaseRequest;
import com.zaltatro.common.settings.SettingPrefs;
import com.zaltatro.common.utils.Encryption;
import com.zaltatro.common.utils.PathFile;
import com.zaltatro.shiqu.util.ShiquVersionCode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.apache.http.entity.InputStreamEntity;

public class AudioFeedbackRequest extends BaseRequest {
    private RecognizeRecord record;
    /**
     * Declaration order matters here: computeFpId reads baseId, so moving fpId above this line
     * would build fpId from a baseId of 0.
     */
    private long baseId = computeBaseId();
    private long fpId = computeFpId();

    public AudioFeedbackRequest(RecognizeRecord record) {
        this.record = record;
        // This single seconds reading is used both in the signature and as clienttime, so the two
        // always agree.
        long timeStamp = System.currentTimeMillis() / 1000;
        int clientVer = ShiquVersionCode.getVersionOffsetCode();
        Encryption encryption = new Encryption();
        // The key is the MD5 of appId, signKey, clientVer and timestamp joined as text with no
        // separator.
        String key = encryption.md5(String.valueOf(AudioIdentifyRequest.getAppId()) + AudioIdentifyRequest.getSignKey() + String.valueOf(clientVer) + String.valueOf(timeStamp));

        params = new Hashtable<String, Object>();
        params.put("appid", String.valueOf(AudioIdentifyRequest.getAppId()));
        params.put("clientver", String.valueOf(clientVer));
        params.put("clienttime", String.valueOf(timeStamp));
        params.put("mid", getMid());
        params.put("key", key);
        params.put("fpid", getFpid());

        // Result type 2 maps to status "0", type 0 to "1", and any other value to "2".
        if (record.getResultType()==2) {
            params.put("status", "0");
        }else if (record.getResultType()==0){
            params.put("status", "1");
        }else {
            params.put("status", "2");
        }
    }

    @Override
    public HttpEntity getPostRequestEntity() {

        InputStreamEntity entity = null;

        File audioFile = new PathFile(record.getSavePath());
        // A missing file, or one that cannot be opened, makes this method return a null entity;
        // otherwise the entity streams the whole file, with its length taken from the file size.
        if (audioFile.exists()) {
            try {
                FileInputStream inputStream = new FileInputStream(audioFile);
                long fileSize = audioFile.length();
                entity = new InputStreamEntity(inputStream, fileSize);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return entity;
    }

    @Override
    public String getUrl() {

        return ConfigManager.getInstance().getString(ConfigKeys.AUDIO_FEEDBACK_URL);
    }

    @Override
    public String getRequestType() {

        return "POST";
    }

    @Override
    public String getRequestModuleName() {
        return "FeedBackFragment";
    }


    private long computeBaseId() {
        long hashLong;
        try {
            // The first 8 hex digits of the UUID's MD5 form a 32-bit value, which is shifted into
            // the upper half of the long; for example, "0000abcd" gives 0xabcd00000000. Any
            // exception, such as a failing parse or a missing UUID, switches to the clock-based
            // fallback.
            long seedId = Long.parseLong(new Encryption().md5(SettingPrefs.getInstance().getAppUuid()).substring(0, 8), 16);
            hashLong = (seedId & 0xffffffff) << 32;
        } catch (Exception e) {
            return fallbackBaseId();
        }
        return hashLong;
    }

    private long fallbackBaseId() {
        // Falls back to the millisecond clock, shifted up by 32 bits in the same way as the UUID
        // hash.
        return (System.currentTimeMillis() & 0xffffffff) << 32;
    }

    private long computeFpId() {
        // The 0xffffffffL mask keeps the low 32 bits of the clock for the lower half that baseId
        // leaves zero; for example, 0xabcd00000000 + 0x12345678 = 0xabcd12345678.
        return baseId + (System.currentTimeMillis() & 0xffffffffL);
    }


    /**
     * Sent as the mid parameter: the decimal text of baseId.
     */
    public String getMid() {

        return String.valueOf(baseId);
    }

    /**
     * Sent as the fpid parameter: the decimal text of fpId.
     */
    public String getFpid() {

        return String.valueOf(fpId);
    }

}

/*
 * Sends content provider work in slices of at most batchSize entries, so one large request becomes
 * several smaller ContentResolver calls. applyBatch2 sends slices of an operation list to the
 * app's provider authority and joins the results of the slices in order. bulkInsertBatched slices
 * a ContentValues array and adds up the inserted counts. Both methods catch every exception, print
 * it and return what was gathered up to that point, so a partial run looks like a shorter
 * successful one.
 */
package com.zaltatro.framework.database.util;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;

public class BatchProvider {
    /**
     * Largest number of entries per call. The value -1 turns splitting off, since both methods
     * check for it before slicing.
     */
    private static int batchSize = 500;

    /**
     * Returns an empty list when operationList is null or empty.
     */
    public static ArrayList<ContentProviderResult> applyBatch2(Context context, ArrayList<ContentProviderOperation> operationList) {
        ArrayList<ContentProviderResult> result = new ArrayList<>();
        try {
            if (operationList != null && operationList.size() > 0) {
                if (operationList.size() > batchSize && batchSize != -1) {
                    //如果数据超过500条，则拆分ArrayList，分别申请插入
                    int totalsize = operationList.size();
                    // Integer division plus one: 1234 operations give 1234/500+1 = 3 slices.
                    int batchcount = totalsize / batchSize + 1;
                    int valueSize = batchSize;
                    for (int i = 0; i < batchcount; i++) {

                        ArrayList<ContentProviderOperation> tempOperationList = new ArrayList<ContentProviderOperation>();
                        valueSize = batchSize;
                        if (batchcount == i + 1) {
                            // The last slice takes the remainder: 1234 - 500*2 = 234 operations,
                            // indices 1000 to 1233.
                            valueSize = totalsize - batchSize * (batchcount - 1);
                        }
                        for (int j = i * batchSize; j < batchSize * i + valueSize; j++) {
                            tempOperationList.add(operationList.get(j));
                        }
                        // Each slice is a separate applyBatch call. An exception in a later slice
                        // skips the slices after it, but the slices before it have already been
                        // submitted.
                        ContentProviderResult[] tempResult = context.getContentResolver().applyBatch("com.zaltatro.shiqu.provider", tempOperationList);
                        result.addAll(toResultList(tempResult));
                    }

                } else {
                    //构造批任务
                    ContentProviderResult[] tempResult = context.getContentResolver().applyBatch("com.zaltatro.shiqu.provider", operationList);
                    result.addAll(toResultList(tempResult));
                }
            }
        } catch (Exception e) {
            // The result still holds the results of every slice that finished before the
            // exception.
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Copies the array into a new list in index order, so the results stay aligned with the
     * operations of the slice.
     */
    private static ArrayList<ContentProviderResult> toResultList(ContentProviderResult[] results) {
        ArrayList<ContentProviderResult> resultList = new ArrayList<>();
        for (int i = 0; i < results.length; i++) {
            resultList.add(results[i]);
        }
        return resultList;
    }

    /* 队列合并容量500 */
    public static int bulkInsertBatched(Context context, Uri uri, ContentValues[] values) {
        // Sums the counts that bulkInsert returns for each slice, and returns 0 for null or empty
        // values.
        int returnValue = 0;
        try {
            if (values != null && values.length > 0) {
                if (values.length > batchSize && batchSize != -1) {
                    //如果数据超过500条，则拆分ArrayList，分别申请插入
                    int totalsize = values.length;
                    int batchcount = totalsize / batchSize + 1;
                    int valueSize = batchSize;
                    for (int i = 0; i < batchcount; i++) {

                        valueSize = batchSize;
                        if (batchcount == i + 1) {
                            valueSize = totalsize - batchSize * (batchcount - 1);
                        }

                        ContentValues[] tempValues = new ContentValues[valueSize];
                        for (int j = 0; j < valueSize; j++) {
                            // Slice i copies values[500*i] through values[500*i+valueSize-1]. For
                            // 1234 values, the third slice copies values[1000..1233].
                            tempValues[j] = values[batchSize * i + j];
                        }

                        int returncount = context.getContentResolver().bulkInsert(uri, tempValues);
                        returnValue = returnValue + returncount;
                    }
                } else {
                    returnValue = context.getContentResolver().bulkInsert(uri, values);
                }
            }
        } catch (Exception e) {
            // Returns the count from the slices that finished before the failure.
            e.printStackTrace();
        }
        return returnValue;
    }
}

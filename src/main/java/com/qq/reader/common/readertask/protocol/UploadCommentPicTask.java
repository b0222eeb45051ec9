/*
 * Compresses a list of picked comment images, uploads them, and reports a JSON array of each
 * image's width, height and url to an UploadCallback. run() first asks the server for upload
 * targets for freshly generated file names. It then compresses every image on a private thread
 * pool, and uploadImages() renames each compressed file and uploads it to the target at the same
 * index. run() holds the locker monitor and waits on it; the compression and upload subscribers
 * notify it when they fail or finish, and the two-slot uploadStates array tells run() which stages
 * completed. run() removes the per-key cache directory before it returns or rethrows.
 */
package com.qq.reader.common.readertask.protocol;

import com.google.gson.Gson;
import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.config.AppConstants;
import com.qq.reader.common.conn.http.HttpHelper;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.readertask.ordinal.CommentPicUploadListener;
import com.qq.reader.common.readertask.ordinal.ImageUploadResult;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.module.imgpicker.bean.ImageItem;
import com.qq.reader.module.imgpicker.compress.CompressedImage;
import com.qq.reader.module.imgpicker.compress.ImageCompressor;
import com.qq.reader.module.sns.bookcomment.imgs.CommentImageCleaner;
import com.qq.reader.module.sns.bookcomment.imgs.upload.CommentPicUploadResponse;
import com.qq.reader.module.sns.bookcomment.imgs.upload.CommentPicUploadTask;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.exceptions.Exceptions;
import rx.functions.Func1;
import rx.functions.FuncN;
import rx.schedulers.Schedulers;
import com.qq.reader.common.utils.FileUtils;

public class UploadCommentPicTask extends ReaderProtocolTask {
    private String TAG = UploadCommentPicTask.class.getSimpleName();
    private UploadCallback uploadCallback;
    private List<ImageItem> uploadImages;
    /**
     * Maps each picked image's source path to its generated upload name, and uploadOne() looks
     * names up by getSourcePath(); a path that appears twice keeps only the last name generated
     * for it.
     */
    private final Map<String, String> fileNameMap = new HashMap();
    /**
     * Generated names in the order of uploadImages. They are joined into the info request, they
     * set the order of the upload results, and they are passed to CommentImageCleaner when
     * compression finished but upload did not.
     */
    private final List<String> newNameList = new ArrayList();
    /**
     * Holds the uniKey argument; it salts the name hash and names the cache subdirectory under
     * COMMENT_IMAGE_DIR.
     */
    private String saltKey;
    /**
     * Slot 0 turns true once compression yielded enough files, and slot 1 once all uploads
     * returned and mRequest holds the JSON. Both are set true at once when there are no images.
     */
    private final boolean[] uploadStates = new boolean[]{false, false};
    /**
     * Because the LinkedBlockingQueue is unbounded, ThreadPoolExecutor never grows past the 4 core
     * threads, so the maximum of 10 is not reached.
     */
    private ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(4, 10, 300, TimeUnit.SECONDS, new LinkedBlockingQueue());
    /**
     * Callbacks only notify inside synchronized blocks on this object, and run() holds it until
     * wait() releases it, so no notification can arrive before run() is waiting.
     */
    private final Object locker = new Object();

    /**
     * Final outcome of run(): onSuccess receives mRequest, which holds the JSON array after a real
     * upload; onFailure receives the error.
     */
    public interface UploadCallback {
        void onFailure(Exception exc);

        void onSuccess(String str);
    }

    // Builds a unique upload name from the salt key, the login user, the time and a random number.
    private String makeFileName(ImageItem imageItem) {
        // The random part is 0 to 99999, so names built in the same millisecond for the same user
        // differ only through that number.
        return DensityUtil.hashString(saltKey + LoginManager.getLoginUser().getUserId() + System.currentTimeMillis() + (int) (Math.random() * 100000.0)) + ".jpg";
    }

    /**
     * Uploads each compressed file and, once all have succeeded, fills mRequest and sets
     * uploadState[1]. File i goes to pictureResponse.uploadTargets at index i, so files must keep
     * the order of the names sent to the info request. A null or empty list does nothing here and
     * sends no notify.
     */
    private void uploadImages(final List<CompressedImage> files, final Map<String, String> newNameMap, final boolean[] uploadState, final CommentPicUploadResponse pictureResponse) {
        if (files != null && files.size() > 0) {
            List<Observable<ImageUploadResult>> observableList = new ArrayList();
            final int fileSize = files.size();
            for (int i = 0; i < fileSize; i++) {
                final CompressedImage compressedImage = files.get(i);
                final int index = i;
                // Each observable is cold: nothing is renamed or uploaded until the zip below
                // subscribes to it.
                observableList.add(Observable.create(new Observable.OnSubscribe<ImageUploadResult>() {
                    @Override
                    public void call(Subscriber<? super ImageUploadResult> subscriber) {
                        uploadOne(subscriber);
                    }

                    public void uploadOne(final Subscriber<? super ImageUploadResult> subscriber) {
                        try {
                            List<ImageUploadResult> imageUploadResult2List = new ArrayList();
                            ImageUploadResult imageUploadResult = new ImageUploadResult();
                            String newFileName = newNameMap.get(compressedImage.getSourcePath());
                            // The compressed file moves to its generated name in the same
                            // directory, so the uploaded name matches the one registered in the
                            // info request and held in newNameList.
                            File toFile = new File(compressedImage.getFile().getParent(), newFileName);
                            compressedImage.getFile().renameTo(toFile);
                            compressedImage.setFile(toFile);
                            Logger.i(UploadCommentPicTask.this.TAG, "图片上传路径为 : " + toFile.getAbsolutePath());
                            imageUploadResult.setFilePath(compressedImage.getFile().getAbsolutePath());
                            imageUploadResult.setFileName(compressedImage.getFile().getName());
                            imageUploadResult.width = compressedImage.getWidth();
                            imageUploadResult.height = compressedImage.getHeight();
                            imageUploadResult.setContentType("image/jpg");
                            imageUploadResult.setFieldName("img");
                            imageUploadResult2List.add(imageUploadResult);
                            // The upload task is run directly on the current thread. Its listener
                            // turns success into one onNext plus onCompleted, and failure into
                            // onError. An index past the end of uploadTargets throws inside the
                            // try and also becomes onError.
                            new CommentPicUploadTask(imageUploadResult2List, new CommentPicUploadListener() {
                                @Override
                                public void onSuccess(InputStream is, List<ImageUploadResult> i_result) {
                                    // The request list held a single item, so the first entry is
                                    // the result for this file.
                                    ImageUploadResult result = i_result.get(0);
                                    subscriber.onNext(result);
                                    subscriber.onCompleted();
                                }

                                @Override
                                public void onFailure(Exception e, List<ImageUploadResult> imageUploadResults) {
                                    e.printStackTrace();
                                    subscriber.onError(e);
                                }
                            }, pictureResponse.uploadTargets.get(index)).run();
                        } catch (Exception e) {
                            e.printStackTrace();
                            subscriber.onError(e);
                        }
                    }
                }));
            }
            // zip waits for one result from every upload and fails as soon as any upload fails, so
            // a single failed image fails the whole batch.
            Observable.zip(observableList, new FuncN<List<ImageUploadResult>>() {
                public List<ImageUploadResult> collectResults(Object... uploadedObjects) {
                    // A count other than fileSize yields null, which onNext ignores. Objects of
                    // other types are dropped, which then makes the size check in onNext fail.
                    if (uploadedObjects == null || uploadedObjects.length != fileSize) {
                        return null;
                    }
                    List<ImageUploadResult> result = new ArrayList();
                    for (int i = 0; i < uploadedObjects.length; i++) {
                        Object obj = uploadedObjects[i];
                        if (obj instanceof ImageUploadResult) {
                            result.add((ImageUploadResult) obj);
                        }
                    }
                    return result;
                }

                @Override
                public List<ImageUploadResult> call(Object... args) {
                    return collectResults(args);
                }
            }).subscribeOn(Schedulers.from(UploadCommentPicTask.this.threadPoolExecutor)).observeOn(Schedulers.from(UploadCommentPicTask.this.threadPoolExecutor)).subscribe(new Subscriber<List<ImageUploadResult>>() {
                @Override
                public void onCompleted() {
                    // onCompleted follows onNext, so run() wakes here with uploadState[1] already
                    // set if the JSON was built, and still false if onNext skipped it.
                    Logger.i(UploadCommentPicTask.this.TAG, "upload comment img onCompleted");
                    synchronized (UploadCommentPicTask.this.locker) {
                        UploadCommentPicTask.this.locker.notifyAll();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // Any failed upload ends here with uploadState[1] still false. run() then
                    // reports failure and, since compression had finished, passes newNameList to
                    // CommentImageCleaner.
                    Logger.i(UploadCommentPicTask.this.TAG, "upload comment img onError");
                    synchronized (UploadCommentPicTask.this.locker) {
                        UploadCommentPicTask.this.locker.notifyAll();
                    }
                }

                @Override
                public void onNext(List<ImageUploadResult> imageUploadResults) {
                    if (imageUploadResults != null) {
                        try {
                            Logger.i(UploadCommentPicTask.this.TAG, "upload comment img success" + imageUploadResults.toString() + " " + imageUploadResults.size());
                            // Sorts results by the index of their file name in newNameList, which
                            // is the picking order. Example: newNameList [a.jpg, b.jpg] with
                            // results [b.jpg, a.jpg] sorts to [a.jpg, b.jpg]. A name missing from
                            // the list gets index -1 and sorts first; null elements compare as
                            // equal.
                            Collections.sort(imageUploadResults, new Comparator<ImageUploadResult>() {
                                @Override
                                public int compare(ImageUploadResult o1, ImageUploadResult o2) {
                                    int result = 0;
                                    if (!(o1 == null || o2 == null)) {
                                        int index1 = UploadCommentPicTask.this.newNameList.indexOf(o1.getFileName());
                                        int index2 = UploadCommentPicTask.this.newNameList.indexOf(o2.getFileName());
                                        if (index1 < index2) {
                                            result = -1;
                                        } else if (index1 != index2) {
                                            result = 1;
                                        }
                                    }
                                    return result;
                                }
                            });
                            // The JSON is built only when every generated name has a result.
                            // Otherwise uploadState[1] stays false, and the later onCompleted
                            // wakes run() into the failure path.
                            if (imageUploadResults.size() == UploadCommentPicTask.this.newNameList.size()) {
                                JSONArray request = new JSONArray();
                                for (int i = 0; i < imageUploadResults.size(); i++) {
                                    ImageUploadResult iur = imageUploadResults.get(i);
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("width", iur.width);
                                    jsonObject.put("height", iur.height);
                                    jsonObject.put("url", iur.getUrl());
                                    request.put(jsonObject);
                                }
                                Logger.i(UploadCommentPicTask.this.TAG, "图片上传文件连接:" + request);
                                // This string is what run() hands to uploadCallback.onSuccess.
                                UploadCommentPicTask.this.mRequest = request.toString();
                                uploadState[1] = true;
                                synchronized (UploadCommentPicTask.this.locker) {
                                    // The early notify wakes run() at once. The notify from
                                    // onCompleted then waits for the monitor and finds no waiter.
                                    UploadCommentPicTask.this.locker.notifyAll();
                                }
                            }
                        } catch (Exception e) {
                            // A JSON error is only printed; uploadState[1] stays false, so run()
                            // reports failure.
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Only stores the arguments, and nothing runs until run(). allowCoreThreadTimeOut lets even
     * the core threads exit after 300 idle seconds.
     */
    public UploadCommentPicTask(List<ImageItem> uploadImages, String uniKey, UploadCallback callback) {
        this.uploadCallback = callback;
        this.saltKey = uniKey;
        this.uploadImages = uploadImages;
        this.threadPoolExecutor.allowCoreThreadTimeOut(true);
    }

    /**
     * Builds, without starting, an observable that compresses every image into cacheDir and emits
     * them as one list in srcData order. It returns null if building throws; run() then skips the
     * wait and reports failure.
     */
    private Observable<List<CompressedImage>> getZippedFileObservable(List<ImageItem> srcData, final String cacheDir) {
        try {
            List<Observable<CompressedImage>> fileObservableList = new ArrayList();
            for (int i = 0; i < srcData.size(); i++) {
                // just plus map is synchronous, so the zip compresses the images one at a time on
                // the thread it is subscribed on.
                fileObservableList.add(Observable.just(srcData.get(i)).map(new Func1<ImageItem, CompressedImage>() {
                    @Override
                    public CompressedImage call(ImageItem data) {
                        return compress(data);
                    }

                    public CompressedImage compress(ImageItem data) {
                        try {
                            // Output goes into cacheDir, the per-key directory that run() deletes
                            // afterwards.
                            return ImageCompressor.with(ReaderApplication.getApplicationImp()).setCacheDir(cacheDir).setCompressType(1).setMaxSize(400).setQuality(100).compress(data.path);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Exceptions.propagate rethrows the error as unchecked, so a failed
                            // compression becomes onError for the whole zip.
                            throw Exceptions.propagate(e);
                        }
                    }
                }));
            }
            return Observable.zip(fileObservableList, new FuncN<List<CompressedImage>>() {
                public List<CompressedImage> toFileList(Object... zippedObjs) {
                    List<CompressedImage> fileList = new ArrayList();
                    for (int i = 0; i < zippedObjs.length; i++) {
                        fileList.add((CompressedImage) zippedObjs[i]);
                    }
                    return fileList;
                }

                @Override
                public List<CompressedImage> call(Object... args) {
                    return toFileList(args);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Runs the whole job on the calling thread and blocks that thread until the pipeline signals.
     * With no images it succeeds without any network call. A non-200 info response or a null
     * compression observable ends in failure without waiting.
     */
    @Override
    public void run() {
        Observable<List<CompressedImage>> zippedFileObservable;
        // Compressed files are written into this per-key directory, which is removed on every way
        // out below.
        File dirFile = new File(AppConstants.COMMENT_IMAGE_DIR + this.saltKey + File.separator);
        // Resetting both flags makes a second run() on the same task start from false.
        this.uploadStates[0] = false;
        this.uploadStates[1] = false;
        try {
            try {
                // The monitor is taken before any pipeline starts, which makes the wait() after
                // subscribing safe.
                synchronized (this.locker) {
                    StringBuilder newImageNames = new StringBuilder();
                    if (this.uploadImages == null || this.uploadImages.size() <= 0) {
                        this.uploadStates[0] = true;
                        this.uploadStates[1] = true;
                    } else {
                        if (dirFile.exists() || dirFile.mkdirs()) {
                            // Clearing both collections keeps names from an earlier run() out of
                            // this one.
                            this.fileNameMap.clear();
                            this.newNameList.clear();
                            for (int i = 0; i < this.uploadImages.size(); i++) {
                                ImageItem path = this.uploadImages.get(i);
                                String path00 = makeFileName(path);
                                newImageNames.append(path00).append(",");
                                this.newNameList.add(path00);
                                this.fileNameMap.put(path.path, path00);
                            }
                            // Drops the trailing comma; the list is non-empty here, so a comma
                            // always exists. Example: x.jpg and y.jpg join to x.jpg,y.jpg.
                            newImageNames.delete(newImageNames.lastIndexOf(","), newImageNames.length());
                            Logger.i(this.TAG, "图片上传文件名:" + newImageNames.toString());
                            Request.Builder builder = new Request.Builder();
                            // The names follow the configured URL directly. uploadImages() later
                            // pairs upload target i with name i.
                            String url = AppConfig2.ImageUploadConfig.PIC_UPLOAD_INFO_URL + newImageNames;
                            builder.url(url);
                            Logger.i(this.TAG, "请求的图片连接为 : " + url);
                            builder.headers(Headers.of(this.mHeaders));
                            Response response = HttpHelper.execute2(builder.build());
                            // Any other status skips compression and waiting. Both flags stay
                            // false, so the callback gets onFailure with no cleaner call.
                            if (response.code() == 200) {
                                final String result = response.body().string();
                                Logger.i(this.TAG, "msg : " + result);
                                final CommentPicUploadResponse uploadResponse = new Gson().fromJson(result, CommentPicUploadResponse.class);
                                uploadResponse.init();
                                zippedFileObservable = getZippedFileObservable(this.uploadImages, dirFile.getAbsolutePath());
                                if (zippedFileObservable != null) {
                                    zippedFileObservable.subscribeOn(Schedulers.from(this.threadPoolExecutor)).observeOn(Schedulers.from(this.threadPoolExecutor)).subscribe(new Subscriber<List<CompressedImage>>() {
                                        @Override
                                        public void onCompleted() {
                                            Logger.i(UploadCommentPicTask.this.TAG, "zip image success");
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            Logger.i(UploadCommentPicTask.this.TAG, "zip image fail " + (e != null ? e.getMessage() : " exception = null"));
                                            synchronized (UploadCommentPicTask.this.locker) {
                                                UploadCommentPicTask.this.locker.notifyAll();
                                            }
                                        }

                                        @Override
                                        public void onNext(List<CompressedImage> zippedFiles) {
                                            // Fewer compressed files than picked images wakes
                                            // run() without setting uploadStates[0], which is a
                                            // failure with no cleaner call.
                                            if (zippedFiles == null || zippedFiles.size() < UploadCommentPicTask.this.uploadImages.size()) {
                                                Logger.i(UploadCommentPicTask.this.TAG, "zip image fail 压缩数据不足");
                                                synchronized (UploadCommentPicTask.this.locker) {
                                                    UploadCommentPicTask.this.locker.notifyAll();
                                                }
                                                return;
                                            }
                                            // The flag is set before the uploads begin, so any
                                            // later upload failure leads run() to pass newNameList
                                            // to CommentImageCleaner.
                                            UploadCommentPicTask.this.uploadStates[0] = true;
                                            UploadCommentPicTask.this.uploadImages(zippedFiles, UploadCommentPicTask.this.fileNameMap, UploadCommentPicTask.this.uploadStates, uploadResponse);
                                        }
                                    });
                                    // Block until the compress and upload callbacks notify the locker.
                                    this.locker.wait();
                                }
                            }
                        } else {
                            // This failure goes to onError rather than uploadCallback, and run()
                            // returns without calling the callback.
                            onError(new RuntimeException("dir can not make"));
                            try {
                                FileUtils.deleteFile(dirFile);
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                            return;
                        }
                    }
                    // With no callback, the outcome is not reported and CommentImageCleaner is not
                    // called.
                    if (this.uploadCallback != null) {
                        if (this.uploadStates[0] && this.uploadStates[1]) {
                            this.uploadCallback.onSuccess(this.mRequest);
                        } else {
                            this.uploadCallback.onFailure(new Exception("upload pic error"));
                            // The cleaner runs only when compression finished but upload did not,
                            // which is when the names were already handed to uploads.
                            if (this.uploadStates[0] && !this.uploadStates[1]) {
                                CommentImageCleaner.deleteImages(this.newNameList);
                            }
                        }
                    }
                    try {
                        FileUtils.deleteFile(dirFile);
                    } catch (Exception e22) {
                        e22.printStackTrace();
                    }
                }
            } catch (Exception e) {
                // Exceptions from the info request, JSON parsing or the wait end here. onFailure
                // receives the exception, the same cleaner rule applies, and the directory is
                // removed.
                e.printStackTrace();
                if (this.uploadCallback != null) {
                    this.uploadCallback.onFailure(e);
                    if (this.uploadStates[0] && !this.uploadStates[1]) {
                        CommentImageCleaner.deleteImages(this.newNameList);
                    }
                }
                try {
                    FileUtils.deleteFile(dirFile);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        } catch (Throwable th) {
            // Throwables that are not Exceptions still remove the directory before being rethrown.
            try {
                FileUtils.deleteFile(dirFile);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            throw th;
        }
    }
}

/*
 * A single shared instance that runs app cache reads and writes on the database executor inherited
 * from DbService. Each public method starts one AsyncTask: the background step calls AppDbHelper,
 * and onPostExecute passes the outcome to a callback on the main thread. Save, delete and remove
 * report their Boolean as success or failure and accept a null callback. List and single-app loads
 * call their callback unconditionally, so that callback must not be null.
 */
package com.selnotro.atwork.modules.app.service;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.foreverht.db.service.DbService;
import com.foreverht.db.service.repository.AppDbHelper;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.modules.main.manager.MainSessionManager;

import java.util.List;

/**
 * 组件数据存储/访问服务
 * */
public class AppCacheService extends DbService {


    /**
     * Created eagerly when the class loads. The private constructor keeps this the only instance.
     */
    private static AppCacheService instance = new AppCacheService();

    public static AppCacheService getInstance() {
        return instance;
    }

    private AppCacheService() {
        //ignore
    }



    /**
     * 存储数据 callback
     * */
    public interface SaveCallback {
        void onSaveSuccess();

        void onSaveFailure();
    }



    /**
     * 结果返回
     * */
    public interface OperationCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * 组件列表返回
     * */
    public interface AppListCallback {
        /**
         * The first argument is a label chosen by the calling method. loadAppsByGroup passes the
         * orgId, and searchApps passes the search id.
         */
        void onAppsLoaded(String orgId, List<App> apps);
    }

    /**
     * 指定组件
     * */
    public interface AppLoadCallback {
        void onAppLoaded(App app);
    }


    /**
     * 保存组件列表
     * */
    @SuppressLint({"StaticFieldLeak"})
    public void saveApps(List<App> apps, SaveCallback saveCallback) {
        // The raw AsyncTask works on Object arguments. doInBackground therefore casts its params
        // and forwards to the typed helper, and onPostExecute casts the result back to Boolean.
        new AsyncTask() {
            protected Boolean saveInBackground(Void... params) {
                return AppDbHelper.getInstance().saveApps(apps);
            }

            @Override
            protected Object doInBackground(Object[] params) {
                return this.saveInBackground((Void[])params);
            }

            protected void notifySaved(Boolean result) {
                if(saveCallback != null) {
                    if(result) {
                        saveCallback.onSaveSuccess();
                    } else {
                        saveCallback.onSaveFailure();
                    }
                }

            }

            @Override
            protected void onPostExecute(Object object) {
                // Runs on the main thread after the background save has finished, so callbacks may
                // update views.
                this.notifySaved((Boolean)object);
            }
        }.executeOnExecutor(dbExecutor, new Void[0]);
    }


    @SuppressLint({"StaticFieldLeak"})
    public void loadAppsByOrg(String orgId, AppListCallback appListCallback) {

        // Follows the same Object-typed pattern as saveApps: the query result is cast back to a
        // List before it reaches the callback.
        new AsyncTask() {
            protected List<App> loadInBackground(Void... params) {
                return AppDbHelper.getInstance().queryAppsByOrg(orgId);
            }

            @Override
            protected Object doInBackground(Object[] params) {
                return this.loadInBackground((Void[])params);
            }

            protected void notifyLoaded(List<App> datas) {
                appListCallback.onAppsLoaded("", datas);
            }

            @Override
            protected void onPostExecute(Object object) {
                this.notifyLoaded((List)object);
            }

        }.executeOnExecutor(dbExecutor, new Void[0]);
    }


    @SuppressLint({"StaticFieldLeak"})
    public void deleteAppsByOrg(String orgId, OperationCallback operationCallback) {
        new AsyncTask() {
            protected Boolean deleteInBackground(Void... params) {
                // Sessions for the organization are removed first, on the same background thread,
                // and then its cached apps are deleted. Only the delete's result decides between
                // success and failure.
                MainSessionManager.getInstance().removeByOrgId(orgId);
                return AppDbHelper.getInstance().deleteAppsByOrg(orgId);
            }

            @Override
            protected Object doInBackground(Object[] params) {
                return this.deleteInBackground((Void[])params);
            }

            protected void notifyDeleted(Boolean result) {
                if(operationCallback != null) {
                    if(result) {
                        operationCallback.onSuccess();
                    } else {
                        operationCallback.onFailure();
                    }
                }

            }

            @Override
            protected void onPostExecute(Object object) {
                this.notifyDeleted((Boolean)object);
            }
        }.executeOnExecutor(dbExecutor, new Void[0]);
    }


    /**
     * Takes one app out of the cache; onFailure when it was not kept.
     */
    @SuppressLint({"StaticFieldLeak"})
    public void removeApp(String appId, OperationCallback operationCallback) {
        // Uses typed AsyncTask parameters, so no casts are needed. It still runs on dbExecutor
        // like the other tasks.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // The Boolean from deleteApp alone decides which callback runs. With a null
                // callback the result is dropped.
                return AppDbHelper.getInstance().deleteApp(appId);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (operationCallback != null) {
                    if (result) {
                        operationCallback.onSuccess();
                    } else {
                        operationCallback.onFailure();
                    }
                }
            }
        }.executeOnExecutor(dbExecutor);
    }


    @SuppressLint({"StaticFieldLeak"})
    public void loadAppsByGroup(String orgId, String groupId, AppListCallback appListCallback) {
        new AsyncTask() {
            protected List<App> loadInBackground(Void... params) {
                // Only groupId narrows the query. orgId is not used by the lookup and is only
                // passed back to the callback.
                return AppDbHelper.getInstance().queryAppsByGroup(groupId);
            }

            @Override
            protected Object doInBackground(Object[] params) {
                return this.loadInBackground((Void[])params);
            }

            protected void notifyLoaded(List<App> datas) {
                appListCallback.onAppsLoaded(orgId, datas);
            }

            @Override
            protected void onPostExecute(Object object) {
                this.notifyLoaded((List)object);
            }
        }.executeOnExecutor(dbExecutor, new Void[0]);
    }


    /** The kept apps whose name contains the keyword; the callback gets the search's id. */
    @SuppressLint({"StaticFieldLeak"})
    public void searchApps(String searchId, String keyword, AppListCallback appListCallback) {
        new AsyncTask<Void, Void, List<App>>() {
            @Override
            protected List<App> doInBackground(Void... params) {
                return AppDbHelper.getInstance().searchApps(keyword);
            }

            @Override
            protected void onPostExecute(List<App> apps) {
                // searchId is returned in the callback's first argument, so the caller can match
                // results to the search that produced them.
                appListCallback.onAppsLoaded(searchId, apps);
            }
        }.executeOnExecutor(dbExecutor);
    }

    @SuppressLint({"StaticFieldLeak"})
    public void loadDefaultApp(AppLoadCallback appLoadCallback) {
        new AsyncTask() {
            protected App loadInBackground(Void... params) {
                // Whatever queryDefaultApp returns, including null, is passed straight to the
                // callback.
                return AppDbHelper.getInstance().queryDefaultApp();
            }

            @Override
            protected Object doInBackground(Object[] params) {
                return this.loadInBackground((Void[])params);
            }

            protected void notifyLoaded(App app) {
                super.onPostExecute(app);
                appLoadCallback.onAppLoaded(app);
            }

            @Override
            protected void onPostExecute(Object object) {
                this.notifyLoaded((App)object);
            }
        }.executeOnExecutor(dbExecutor, new Void[0]);
    }
}

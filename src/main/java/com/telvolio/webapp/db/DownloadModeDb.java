/*
 * Persists download records through one shared xUtils DbUtils instance, querying by url or listing
 * all rows ordered by id. Each database failure is printed and swallowed, so callers get null or a
 * silent no-op instead of an exception.
 */
package com.telvolio.webapp.db;

import android.content.Context;

import com.telvolio.webapp.modes.DownLoadMode;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class DownloadModeDb {

	private DbUtils db;
	private static DownloadModeDb downloadModeDb;
	
	private DownloadModeDb(Context context , DbUtils.DaoConfig daoConfig) {
		this.db = DbUtils.create(context);
	}
	
	
	/**
	 * Lazily builds the single shared instance; only the context from the first call is used, and
	 * the arguments of later calls are ignored.
	 */
	public synchronized static DownloadModeDb getInstance(Context context , DbUtils.DaoConfig daoConfig){
		if(downloadModeDb==null){
			downloadModeDb = new DownloadModeDb(context , daoConfig);
		}
		return downloadModeDb;
	}
	
	
	public DownLoadMode findDataByUrl(String url){
	   try {
		   // Returns the first row whose url column equals the argument, or null when none matches
		   // or the query fails.
		   return db.findFirst(
				    Selector.from(DownLoadMode.class)
				    .where("url", "=", url));
	   }catch (DbException e) {
		   e.printStackTrace();
	   }
	   return null;
	}
	
	/**
	 * 查找所有 
	 */
	public List<DownLoadMode> findAll(){
		try {
			List<DownLoadMode> downLoadModes = db.findAll(Selector.from(DownLoadMode.class)
					.orderBy("id", true));
			if(downLoadModes==null){
				return null;
			}
			
			// A record whose file is missing gets downState 5 in memory only; nothing here writes
			// that back.
			for(DownLoadMode downloadmode : downLoadModes){
					if(!downloadmode.fileExists()){
						downloadmode.downState = 5;
					}
			}
			return downLoadModes;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 删除下载数据 根据id
	 * @param id
	 */
	public void deleteById(long id){
		try {
			db.deleteById(DownLoadMode.class, id);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	
	public void saveOrUpdate(DownLoadMode downloadmode){
		// A record whose downState is 2 is not written at all.
		if(downloadmode.downState!=2){
			try {
				db.saveOrUpdate(downloadmode);

			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	public void saveBindingId(DownLoadMode downloadmode){
		try {
			db.saveBindingId(downloadmode);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

}

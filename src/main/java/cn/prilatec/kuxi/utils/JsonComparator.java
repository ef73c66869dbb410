/*
 * Sorts NewRecordEntity items newest first by comparing b to a. For example, an oldtime of 200
 * sorts before an oldtime of 100.
 */
package cn.prilatec.kuxi.utils;

import cn.prilatec.kuxi.entity.NewRecordEntity;

import java.util.Comparator;

/** 最新揭晓按揭晓时间倒序 */
public class JsonComparator implements Comparator<NewRecordEntity> {

	@Override
	public int compare(NewRecordEntity a, NewRecordEntity b) {
		return Integer.compare(b.getOldtime(), a.getOldtime());
	}
}

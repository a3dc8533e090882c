package com.ralrerix.web.objects;

import com.ralrerix.web.objects.rw.RWDataSetItem;
import com.ralrerix.web.objects.rw.RWDataSetItems;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A collection of the working set objects of all data sets, each paired with its data set.
 */
public class RWDataSetItemsImpl implements RWDataSetItems {

	/**
	 * The working set objects of the data sets, each with the data set it belongs to.
	 */
	private List<RWDataSetItemImpl> items = Collections.emptyList();

	/**
	 * The first pass counts all working set objects so the list is sized once; with none, the
	 * shared immutable empty list is kept.
	 */
	RWDataSetItemsImpl(RWDataSetsImpl dataSets) throws WebObjectsException {
		int size = 0;
		for (int i = 0, count = dataSets.size(); i < count; i++) {
			size += dataSets.getImpl(i).getWorkingSetImpl().getWorkingSetObjects().size();
		}

		if (size > 0) {
			items = new ArrayList<RWDataSetItemImpl>(size);
		}
		
		// Items keep data set order, then working set order within each data set, so positions
		// given to get follow that order.
		for (int i = 0, count = dataSets.size(); i < count; i++) {
			RWDataSetImpl dataSet = dataSets.getImpl(i);
			
			WebFolder objects = dataSet.getWorkingSetImpl().getWorkingSetObjects();
			for (int j = 0, objectsCount = objects.size(); j < objectsCount; j++) {
				WebObjectInfo dataSetObject = objects.get(j);
				RWDataSetItemImpl itemImpl = new RWDataSetItemImpl(dataSet, dataSetObject);
				// Safe only because size was positive when any object exists; both passes must see
				// the same working sets.
				items.add(itemImpl);
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.rw.RWDataSetItems#size()
	 */
	public int size() {
		return items.size();
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.rw.RWDataSetItems#get(int)
	 */
	public RWDataSetItem get(int position) {
		return items.get(position);
	}

}

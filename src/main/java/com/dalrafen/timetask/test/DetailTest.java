/*
 * Tests the Detail entity on greenDAO's long-key DAO test base, which builds its generic tests
 * from createEntity. Two more tests insert a sample Detail through DBService and print every
 * stored Detail.
 */
package com.dalrafen.timetask.test;

import com.dalrafen.timetask.dao.DetailDao;
import com.dalrafen.timetask.db.DBService;
import com.dalrafen.timetask.db.Detail;

import de.greenrobot.dao.test.AbstractDaoTestLongPk;

import java.util.List;

public class DetailTest extends AbstractDaoTestLongPk<DetailDao, Detail> {

	public DetailTest() {
		super(DetailDao.class);
	}
	@Override
	protected Detail createEntity(Long key) {
		Detail detail = new Detail();
		detail.setId(key);
		return detail;
	}

	public void testCreate() {
		Detail detail = new Detail();
		detail.setWeek("4,5,6");
		detail.setAssist_value("1");
		detail.setMain_value("14:10");
		detail.setType(2);
		detail.setState(0);
		
		// Goes through the DBService singleton instead of the DAO under test.
		DBService.getInstance(getContext())
				.createDetail(detail);
	}
	public void testGetDetails(){
		List<Detail> lists = DBService.getInstance(getContext()).getDetails();
		for(Detail d : lists){
			d.testPrint();
		}
	}

}

/*
 * Static forms of ObjectUILayout's operator queries that take the operator list as an argument, so
 * any List<Operator> can be checked or filtered without a layout object.
 */
package com.evvirio.bpm.model.form;

import java.util.ArrayList;
import java.util.List;

public class OperatorUtil {

	/**
	 * 是否支持多选
	 */
	public static boolean supportMulti(List<Operator> operators) {
		if (operators == null || operators.isEmpty()) {
			return false;
		}
		int size = operators.size();
		for (int i = 0; i < size; i++) {
			Operator op = operators.get(i);
			if (op.getRecType() == 2) {
				return true;
			}
		}
		return false;
	}

	public static ArrayList<Operator> getOperators(List<Operator> operators,int... type) {
		if (null == operators || operators.isEmpty()) {
			// A null or empty input gives a new empty list, never null, whatever types are passed.
			return new ArrayList<Operator>(0);
		}

		ArrayList<Integer> typeList = new ArrayList<Integer>();
		for (int i = 0; i < type.length; i++) {
			typeList.add(type[i]);
		}

		ArrayList<Operator> resultOp = new ArrayList<Operator>();
		int size = operators.size();
		for (int i = 0; i < size; i++) {
			Operator op = operators.get(i);
			if (typeList.contains(op.getRecType())) {
				resultOp.add(op);
			}
		}
		return resultOp;
	}
}

/*
 * Carries the outcome of one player action as a set of optional values. Its two constructors fill
 * different field groups. One fills the economic values: gold, resources, trading relations and
 * military deterrence. The other fills an attack flag, points and a unit category. Both set
 * colonyPower and isAction, and patriotismPoints is set only through its setter.
 */
package com.brivofen.gota.vo.client;

import com.brivofen.gota.vo.server.Army.UnitCategory;

public class ActionResult {

	/**
	 * Boxed Long fields start as null, so a field that neither the chosen constructor nor a setter
	 * touched reads back as null rather than 0. Callers that unbox these values must check for
	 * null first.
	 */
	private Long goldBalance = null;
	private Long resources = null;
	private Long tradingRelations = null;
	private Long militaryDeterrence = null;
	private Long patriotismPoints = null;
	private Long colonyPower = null;
	private Boolean isAction = null;
	private Long points = null;
	private UnitCategory unitCategory = null;
	/**
	 * Unlike the other flags this one is a primitive, so it is false unless the attack constructor
	 * or setAttack sets it.
	 */
	private boolean isAttack;

	public ActionResult() {
	}

	public ActionResult(Long goldBalance, Long resources,
			Long tradingRelations, Long militaryDeterrence, Long colonyPower,
			Boolean isAction) {
		this.goldBalance = goldBalance;
		this.resources = resources;
		this.tradingRelations = tradingRelations;
		this.militaryDeterrence = militaryDeterrence;
		this.colonyPower = colonyPower;
		this.isAction = isAction;
	}

	public ActionResult(boolean isAttack, Long points, UnitCategory unitCategory, Long colonyPower, Boolean isAction){
		this.isAttack = isAttack;
		this.points = points;
		this.unitCategory = unitCategory;	
		this.colonyPower = colonyPower;
		this.isAction = isAction;
	}
		
	public Long getGoldBalance() {
		return goldBalance;
	}

	public void setGoldBalance(Long goldBalance) {
		this.goldBalance = goldBalance;
	}

	public Long getResources() {
		return resources;
	}

	public void setResources(Long resources) {
		this.resources = resources;
	}

	public Long getTradingRelations() {
		return tradingRelations;
	}

	public void setTradingRelations(Long tradingRelations) {
		this.tradingRelations = tradingRelations;
	}

	public Long getMilitaryDeterrence() {
		return militaryDeterrence;
	}

	public void setMilitaryDeterrence(Long militaryDeterrence) {
		this.militaryDeterrence = militaryDeterrence;
	}

	public Long getColonyPower() {
		return colonyPower;
	}

	public void setColonyPower(Long colonyPower) {
		this.colonyPower = colonyPower;
	}

	/**
	 * Returns the boxed flag as stored, which is null after the no-arg constructor if setAction
	 * was never called.
	 */
	public Boolean getAction() {
		return isAction;
	}

	public void setAction(Boolean isAction) {
		this.isAction = isAction;
	}

	public boolean isAttack() {
		return isAttack;
	}

	public void setAttack(boolean isAttack) {
		this.isAttack = isAttack;
	}

	public Long getPoints() {
		return points;
	}

	public void setPoints(Long points) {
		this.points = points;
	}

	public UnitCategory getUnitCategory() {
		return unitCategory;
	}

	public Long getPatriotismPoints() {
		return patriotismPoints;
	}

	public void setPatriotismPoints(Long patriotismPoints) {
		this.patriotismPoints = patriotismPoints;
	}
	public void setUnitCategory(UnitCategory unitCategory) {
		this.unitCategory = unitCategory;
	}
}

package com.cognos.developer.schemas.bibus._3;

/*
 * Stand-in for the class of the same name of the Cognos BI Bus SOAP client (bibus version 3),
 * which cannot be had. Only the members the norrirex driver (jdbc.cognos.CognosClient,
 * CognosCatalog, cognos.DispatcherAuthentication) calls are here.
 */
/**
 * The output encapsulation option of a report run.
 */
public class RunOptionOutputEncapsulation extends Option {

	private RunOptionEnum name;

	private OutputEncapsulationEnum value;

	public RunOptionOutputEncapsulation() {
	}

	public RunOptionEnum getName() {
		return name;
	}

	public void setName(RunOptionEnum name) {
		this.name = name;
	}

	public OutputEncapsulationEnum getValue() {
		return value;
	}

	public void setValue(OutputEncapsulationEnum value) {
		this.value = value;
	}
}

package com.ralrerix.utils.validator;

import com.ralrerix.utils.ReflectionHelper;

import java.util.HashMap;
import java.util.Locale;

/**
 * Finds the validator of a task parameter: the class named as its validator, or else the
 * validator of its type. The types known are string (any value), integer, long, double, boolean
 * and guid.
 */
public class ParameterValidatorFactory
{
	private static final ParameterValidatorFactory instance = new ParameterValidatorFactory();

	private final HashMap<String, ParameterValidator> validators = new HashMap<String, ParameterValidator>();

	private ParameterValidatorFactory()
	{
		validators.put("string", new ParameterValidator() {
			public boolean validate(String value)
			{
				return true;
			}
		});
		ParameterValidator integerValidator = new ParameterValidator() {
			public boolean validate(String value)
			{
				return ValidationUtils.isValidInt(value);
			}
		};
		validators.put("integer", integerValidator);
		validators.put("int", integerValidator);
		validators.put("long", new ParameterValidator() {
			public boolean validate(String value)
			{
				try {
					Long.parseLong(value.trim());
					return true;
				} catch (NumberFormatException e) {
					return false;
				}
			}
		});
		validators.put("double", new ParameterValidator() {
			public boolean validate(String value)
			{
				try {
					Double.parseDouble(value.trim());
					return true;
				} catch (NumberFormatException e) {
					return false;
				}
			}
		});
		validators.put("boolean", new ParameterValidator() {
			public boolean validate(String value)
			{
				String trimmed = value.trim();
				return "true".equalsIgnoreCase(trimmed) || "false".equalsIgnoreCase(trimmed)
						|| "1".equals(trimmed) || "0".equals(trimmed);
			}
		});
		validators.put("guid", new ParameterValidator() {
			public boolean validate(String value)
			{
				return ValidationUtils.isValidGUID(value);
			}
		});
	}

	public static ParameterValidatorFactory getInstance()
	{
		return instance;
	}

	/**
	 * The validator named by validatorClassName when one is given (a class implementing
	 * ParameterValidator, made once), else the validator of the type. Null when the class cannot
	 * be made or the type is not known.
	 */
	public synchronized ParameterValidator get(String type, String validatorClassName)
	{
		if (validatorClassName != null && validatorClassName.length() > 0) {
			ParameterValidator validator = validators.get(validatorClassName);
			if (validator == null) {
				try {
					Object created = ReflectionHelper.newInstance(validatorClassName);
					if (created instanceof ParameterValidator) {
						validator = (ParameterValidator) created;
						validators.put(validatorClassName, validator);
					}
				} catch (Exception e) {
					return null;
				}
			}
			return validator;
		}
		if (type == null) {
			return null;
		}
		return validators.get(type.toLowerCase(Locale.ENGLISH));
	}
}

/*
 * Converts the stored value of datatype-aware constructs to and from Java types. Reads take the
 * pojo value, which may be a number, string, boolean, weak locator reference or BLOB wrapper, and
 * convert it by its runtime class or by the datatype enum and locator. Writes check for null, call
 * the matching setter on the datatype-aware business object by construct id, and then adopt the
 * pojo it returns. Locators that are weakly referenced are resolved from the cache first and, when
 * collected, reloaded from the locator business object by id.
 */
package org.evdevia.tm2jdbc.core;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.evdevia.tm2jdbc.dataaccess.IBORegister;
import org.evdevia.tm2jdbc.pojos.IDatatypeAware;
import org.evdevia.tm2jdbc.pojos.ILocator;
import org.evdevia.tm2jdbc.util.references.WeakPOJOReference;
import org.evdevia.tm2jdbc.util.types.BLOBWrapper;
import org.evdevia.tm2jdbc.voc.DataType;
import org.tmapi.core.DatatypeAware;
import org.tmapi.core.Locator;
import org.tmapi.core.ModelConstraintException;

public abstract class AbstrDatatypeAware<T extends IDatatypeAware<?>> extends AbstrScoped<T> implements DatatypeAware
{

	protected AbstrDatatypeAware(IBORegister boRegister)
	{
		super(boRegister);
	}

	public final BigDecimal decimalValue()
	{

		Object object = this.getPojo().getValue();

		if (object == null)
			return null;
		if (!Number.class.isInstance(object) && !String.class.isInstance(object))
			throw new NumberFormatException("An instance of " + object.getClass() + " can not be cast to BigDecimal");
		// For the DECIMAL datatype the stored object is cast straight to BigDecimal; the other
		// path parses its string form, so "3.50" becomes 3.50.
		if (!this.getPojo().getDatatype().equals(DataType.DECIMAL) && !this.getPojo().equals(DataType.FLOAT))
			return new BigDecimal(object.toString());
		else
			return (BigDecimal)object;

	}

	public final float floatValue()
	{

		Object object = this.getPojo().getValue();
		// A missing value gives NaN rather than 0 or an exception.
		if (object == null)
			return Float.NaN;
		if (!Number.class.isInstance(object) && !String.class.isInstance(object))
			throw new NumberFormatException("An instance of " + object.getClass() + " can not be cast to BigDecimal");

		// Both numbers and strings go through their string form, so "1.5" and a stored 1.5 both
		// give 1.5f.
		return new Float(object.toString());
	}

	public final int intValue()
	{

		Object object = this.getPojo().getValue();

		// Null gives 0 and a Boolean maps to 1 or 0; a String is parsed, so "abc" throws
		// NumberFormatException.
		if (object == null)
			return 0;
		else if (Number.class.isInstance(object))
			return ((Number)object).intValue();
		else if (String.class.isInstance(object))
			return new Integer((String)object);
		else if (Boolean.class.isInstance(object))
			return (Boolean)object ? 1 : 0;
		else
			throw new NumberFormatException("An instance of " + object.getClass() + " can not be cast to BigDecimal");
	}

	public final BigInteger integerValue()
	{

		Object object = this.getPojo().getValue();
		if (object == null)
			return null;
		// Booleans are accepted here as ONE or ZERO, while any other non-numeric, non-string type
		// is rejected.
		if (!Number.class.isInstance(object) && !String.class.isInstance(object))
		{
			if (Boolean.class.isInstance(object))
				return (Boolean)object ? BigInteger.ONE : BigInteger.ZERO;
			else
				throw new NumberFormatException("An instance of " + object.getClass()
						+ " can not be cast to BigDecimal");
		}

		return new BigInteger(object.toString());
	}

	public final long longValue()
	{

		Object object = this.getPojo().getValue();

		if (object == null)
			return 0L;
		if (!Number.class.isInstance(object) && !String.class.isInstance(object))
			throw new NumberFormatException("An instance of " + object.getClass() + " can not be cast to BigDecimal");
		// Parsing goes through toString, so a stored decimal such as 3.5 ends up as "3.5" and
		// throws NumberFormatException instead of being truncated.
		return new Long(object.toString());
	}

	public final String getValue()
	{
		switch (this.getPojo().getDatatype())
		{
			case LOCATOR:
				// For LOCATOR the value holds a weak reference to a locator pojo, not the IRI
				// text.
				WeakPOJOReference<ILocator> value = (WeakPOJOReference<ILocator>)this.getPojo().getValue();
				ILocator locatorPojo = value.get();
				if (locatorPojo == null)
					locatorPojo = this.getBORegister().getLocatorBO().getLocatorById(value.getId());
				return locatorPojo.getIRI();

			case DECIMAL:
			case FLOAT:
				ILocator locator = this.getPojo().getLocator().get();
				if (locator == null)
					locator = this.getBORegister().getLocatorBO().getLocatorById(this.getPojo().getLocator().getId());
				// DECIMAL and FLOAT share this case, and the datatype locator tells them apart;
				// floats are reformatted through Float, so a stored 2.50 prints as "2.5". Decimals
				// fall through to the plain toString after the switch.
				if (locator.getIRI().equals(DataType.FLOAT.toString()))
				{
					return new Float(this.getPojo().getValue().toString()).toString();
				}
				break;
			case ANY_TYPE:
				locator = this.getPojo().getLocator().get();
				if (locator == null)
					locator = this.getBORegister().getLocatorBO().getLocatorById(this.getPojo().getLocator().getId());
				// A stored file reports its display name. Any other wrapped object is unpacked by
				// the business object and printed through its toString.
				if (locator.getIRI().equals(DataType.ANY_FILE.toString()))
				{
					return ((BLOBWrapper)this.getPojo().getValue()).getPrettyName();
				}
				else
				{
					return this.getBORegister().getDatatypeAwareBO().unpackObjectFromWrapper(
							(BLOBWrapper)this.getPojo().getValue()).toString();
				}
			default:
				break;
		}
		return this.getPojo().getValue().toString();
	}

	public final Locator locatorValue()
	{
		if (this.getPojo().getDatatype().equals(DataType.LOCATOR))
		{
			ILocator locatorPojo = ((WeakPOJOReference<ILocator>)this.getPojo().getValue()).get();
			if (locatorPojo == null)
				locatorPojo = this.getBORegister().getLocatorBO().getLocatorById(
						((WeakPOJOReference<ILocator>)this.getPojo().getValue()).getId());
			return LocatorImpl.createInstance(locatorPojo, this.getBORegister().getLocatorBO());
		}
		else if (this.getPojo().getDatatype().equals(DataType.STRING))
		{
			// A STRING value is turned into a locator created in this construct's topic map, so
			// the call can add a locator to the store.
			ILocator locatorPojo = this.getBORegister().getLocatorBO().createLocator(
					this.getPojo().getTopicMap().getId(), (String)this.getPojo().getValue());
			return LocatorImpl.createInstance(locatorPojo, this.getBORegister().getLocatorBO());
		}
		else
			throw new IllegalArgumentException("The Occurrence of type " + this.getPojo().getDatatype().valueClazz()
					+ " can not be represented as a locator");
	}

	public final void setValue(String value)
	{
		if (value == null)
			throw new ModelConstraintException(this, "The value must not be null for setValue(String, Locator)");
		this.setPojo((T)this.getBORegister().getDatatypeAwareBO().setStringValueOf(this.getId(), value));
	}

	public final void setValue(Locator value)
	{

		if (value == null)
			throw new ModelConstraintException(this, "The value must not be null for setValue(String, Locator)");
		this
				.setPojo((T)this.getBORegister().getDatatypeAwareBO().setLocatorValueOf(this.getId(),
						value.getReference()));
	}

	public final void setValue(BigDecimal value)
	{

		if (value == null)
			throw new ModelConstraintException(this, "The value must not be null for setValue(String, Locator)");
		this.setPojo((T)this.getBORegister().getDatatypeAwareBO().setBigDecimalValueOf(this.getId(), value));
	}

	public final void setValue(BigInteger value)
	{

		if (value == null)
			throw new ModelConstraintException(this, "The value must not be null for setValue(String, Locator)");

		this.setPojo((T)this.getBORegister().getDatatypeAwareBO().setBigIntegerValueOf(this.getId(), value));
	}

	public final void setValue(long value)
	{

		this.setPojo((T)this.getBORegister().getDatatypeAwareBO().setLongValueOf(this.getId(), value));
	}

	public final void setValue(float value)
	{

		this.setPojo((T)this.getBORegister().getDatatypeAwareBO().setFloatValueOf(this.getId(), value));
	}

	public final void setValue(int value)
	{

		this.setPojo((T)this.getBORegister().getDatatypeAwareBO().setIntValueOf(this.getId(), value));
	}

	public final void setValue(String value, Locator datatype)
	{

		if (value == null || datatype == null)
			throw new ModelConstraintException(this, "The value and datatype must not be null for setValue(String, Locator)");
		// DataType.byLocator maps the datatype IRI to the enum; the locator reference itself is
		// passed too, so the exact datatype IRI is kept alongside the enum.
		this.setPojo((T)this.getBORegister().getDatatypeAwareBO().setConvertedValueOf(this.getId(), value,
				DataType.byLocator(datatype), datatype.getReference()));
	}

	public final Locator getDatatype()
	{
		// The datatype locator is always looked up again by id here, and the weakly cached locator
		// is not used.
		return LocatorImpl.createInstance(this.getBORegister().getLocatorBO().getLocatorById(
				this.getPojo().getLocator().getId()), this.getBORegister().getLocatorBO());
	}
}

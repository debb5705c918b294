/*
 * Each hint decides which kinds of complex value it can apply to. NORMALIZE fits LIST, MAP, UDT
 * and SET. FLATTEN fits LIST, UDT, TUPLE and VARIANT. UNWIND fits LIST, MAP and SET. JSONIFY and
 * RAWDATA fit every kind, and NATIVE fits none.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.metadata;

public enum NormalizationHint
{
	NORMALIZE
	{
		@Override
		protected boolean appliesTo(ComplexKind complexKind)
		{
			switch( complexKind )
			{
			case LIST:
			case MAP:
			case UDT:
			case SET:
				return true;
			case VARIANT:
			case TUPLE:
			// Any kind not listed, including one added later, falls through to false.
			default:
				return false;
			}
		}
	},

	FLATTEN
	{
		@Override
		protected boolean appliesTo(ComplexKind complexKind)
		{
			switch( complexKind )
			{
			case LIST:
			case UDT:
			case TUPLE:
			case VARIANT:
				return true;
			case MAP:
			case SET:
			default:
				return false;
			}
		}
	},

	UNWIND
	{
		@Override
		protected boolean appliesTo(ComplexKind complexKind)
		{
			switch( complexKind )
			{
			case LIST:
			case MAP:
			case SET:
				return true;
			case UDT:
			case TUPLE:
			case VARIANT:
			default:
				return false;
			}
		}
	},

	JSONIFY
	{
		@Override
		protected boolean appliesTo(ComplexKind complexKind)
		{
			return true;
		}
	},

	RAWDATA
	{
		@Override
		protected boolean appliesTo(ComplexKind complexKind)
		{
			return true;
		}
	},

	NATIVE
	{
		@Override
		protected boolean appliesTo(ComplexKind complexKind)
		{
			return false;
		}
	};

	protected abstract boolean appliesTo(ComplexKind complexKind);
}

package com.wellato.adapter.mongodb;

import com.wellato.adapter.annotations.Adapter;

/**
 * 
 * Marked this class as an Adapter model class. This class is only used to
 * provide description about this Adapter.
 * 
 **/
@Adapter(
	name = "MongoAdapter",
	displayName = "Mongo Adapter",
	description = "Perform CRUD on Mongo Database.",
	supportedCriteriaParams = {
		Adapter.CriteriaParamType.$filter,
		Adapter.CriteriaParamType.$top,
		Adapter.CriteriaParamType.$skip})
public class MongoAdapter {

    // This class is empty intentionally.

}

package com.zalvebex.tl.httpuploadclient;

import com.renlalio.httpuploadclient.ADCCustomMultipartEntity;

/**
 * 带上传进度的multipart实体: the same entity as ADCCustomMultipartEntity, under the name this
 * package's upload task uses.
 */
public class VSCustomMultipartEntity extends ADCCustomMultipartEntity
{
	public VSCustomMultipartEntity(final ProgressListener listener)
	{
		super(listener);
	}

	public static interface ProgressListener extends ADCCustomMultipartEntity.ProgressListener
	{
	}
}

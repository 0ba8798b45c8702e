/*
 * FileService backed by an Aliyun OSS client that is built once from the configured endpoint and
 * credentials; uploads put the stream under the file path and derive the access URL, and downloads
 * stream the object back.
 */
package com.renrelin.sip.service.impl;

import com.aliyun.oss.OSS;
import com.aliyun.oss.OSSClientBuilder;
import com.renrelin.sip.config.AliOssProperties;
import com.renrelin.sip.config.FileProperties;
import com.renrelin.sip.entity.FileInfo;
import com.renrelin.sip.service.FileService;
import com.renrelin.sip.utils.Asserts;

import java.io.IOException;
import java.io.InputStream;

/**
 * 阿里云 OSS 存储：对象键为存储路径，访问地址为 bucket 域名下的对象地址。
 */
public class AliOssFileServiceImpl implements FileService {

    private final AliOssProperties properties;

    private final OSS ossClient;

    public AliOssFileServiceImpl(FileProperties fileProperties) {
        this.properties = fileProperties.getAliOssProperties();
        this.ossClient = new OSSClientBuilder().build(properties.getEndpoint(), properties.getAccessId(), properties.getAccessSecret());
    }

    @Override
    public FileInfo uploadFile(InputStream inputStream, FileInfo fileInfo) {
        // try-with-resources closes the caller's stream after the put, including when putObject
        // fails.
        try (InputStream in = inputStream) {
            ossClient.putObject(properties.getBucket(), fileInfo.getFilePath(), in);
        } catch (IOException e) {
            // Asserts.fail always throws, which turns the I/O error into a BusinessException.
            Asserts.fail(e.getMessage());
        }
        String endpoint = properties.getEndpoint();
        // The scheme is kept from the endpoint and defaults to https; the bucket becomes a
        // subdomain of the host, giving scheme + bucket + "." + host + "/" + filePath.
        String scheme = endpoint.startsWith("http://") ? "http://" : "https://";
        String host = endpoint.replaceFirst("^https?://", "");
        fileInfo.setFileUrl(scheme + properties.getBucket() + "." + host + "/" + fileInfo.getFilePath());
        return fileInfo;
    }

    @Override
    public InputStream download(FileInfo fileInfo) {
        return ossClient.getObject(properties.getBucket(), fileInfo.getFilePath()).getObjectContent();
    }
}

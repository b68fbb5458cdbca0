package com.prinotix.data.dto;

/**
 * 出版社的头条列表
 */
public class PressTopNewListResultBean extends TopNewListResultBean {}

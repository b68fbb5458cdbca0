package com.prinotix.data.event;

/**
 * <p>
 * Summary: 获取会员信息、会员积分、会员推广提成信息的事件,收到此信息 请及时刷新信息
 * <p>
 *
 */
public class EventMemberInfo {

}

/*
 * Stand-in for the company's backend server (not part of the app): the JSON API behind
 * Constants.WEB_URL. It keeps the seed data (stubs/server/seed.json) in memory, answers every
 * bizType the app's DAOs send from the request and that data, and keeps writes while it runs.
 * It works on plain Maps and Lists and uses none of the app's classes; the property names it
 * sends are those of the app's entity beans, because Jackson 1.x there refuses unknown ones.
 */
package stubserver;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Predicate;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.codehaus.jackson.map.ObjectMapper;

class StubApi {

	/** The key the app's utils/AES encrypts the login password with (a protocol need). */
	private static final byte[] AES_KEY = "Td1e2l3i4o5App67".getBytes();

	// Bean property names of the app's entities: only these names are sent.
	static final String[] USER_PROPS = { "userId", "companyId", "username", "userName", "authId",
			"status", "jobTitle", "telPhone", "recruitEmail", "remark", "headPic", "sinaAccount",
			"sinaName", "sina_access_token", "sina_overtime", "txName", "tx_access_token",
			"tx_openid", "tx_openkey", "tx_overtime", "linkedinAccount", "linkedinName",
			"linkedin_access_token", "linkedin_access_tokenSecret", "linkedin_overtime" };
	static final String[] COMPANY_PROPS = { "cname", "caddress", "cphone", "describes",
			"industryName", "locationName", "logoUrl", "microblog", "weChat", "website" };
	static final String[] JOB_PROPS = { "jobId", "jobNo", "title", "salary", "description",
			"jobType", "location", "industry", "function", "status", "updateTime", "viewCounts",
			"applyCounts", "userName" };
	static final String[] QUESTION_PROPS = { "questionId", "userName", "email", "content",
			"answer", "isShow", "createDate" };
	static final String[] CANDIDATE_PROPS = { "candidateId", "candidateName", "headerPicPath",
			"currentTitle", "currentCompany", "source", "resumeType", "cvBaseInfoId",
			"resumeFileName", "resumeFilePath", "resumeTxt", "applyJobId", "applyJobName",
			"applyTime", "userId", "eqCollect", "collectId", "viewUserId" };
	static final String[] COLLECT_PROPS = { "collectId", "userName", "email", "remark", "userId",
			"applicationId", "typeId", "url", "pid", "status", "createDate", "updateDate",
			"linkedin_id", "linkedin_firstname", "linkedin_lastName", "linkedin_headline",
			"linkedin_industry", "linkedin_publicProfileUrl", "linkedin_pictureUrl",
			"linkedin_distance", "sina_id", "sina_screen_name", "sina_name", "sina_location",
			"sina_description", "sina_url", "sina_profile_image_url", "sina_gender",
			"sina_followers_count", "sina_friends_count", "sina_statuses_count",
			"sina_favourites_count", "sina_following", "sina_follow_me", "sina_created_at",
			"tx_openid", "tx_name", "tx_nick", "tx_head", "tx_isvip", "tx_isrealname",
			"tx_location", "tx_fansnum", "tx_idolnum", "tx_isidol", "tx_tag" };

	final ObjectMapper mapper = new ObjectMapper();
	final String versionNo;
	final List<Map<String, String>> outbox;
	final File assetsDir;

	final Map<String, Object> company;
	final List<Map<String, Object>> users, jobs, candidates, questions, collects, collectJobs;
	final List<Map<String, Object>> sinaUsers, linkedinPeople;
	final List<Map<String, Object>> feedbacks = new ArrayList<Map<String, Object>>();
	final Map<String, Long> sessions = new HashMap<String, Long>();
	private long nextId = 10000;

	@SuppressWarnings("unchecked")
	StubApi(File seedFile, File assetsDir, String versionNo, List<Map<String, String>> outbox)
			throws Exception {
		this.versionNo = versionNo;
		this.outbox = outbox;
		this.assetsDir = assetsDir;
		Map<String, Object> seed = mapper.readValue(seedFile, Map.class);
		company = (Map<String, Object>) seed.get("company");
		users = list(seed, "users");
		jobs = list(seed, "jobs");
		candidates = list(seed, "candidates");
		questions = list(seed, "questions");
		collects = list(seed, "collects");
		collectJobs = list(seed, "collectJobs");
		sinaUsers = list(seed, "sinaUsers");
		linkedinPeople = list(seed, "linkedinPeople");
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> list(Map<String, Object> seed, String key) {
		Object o = seed.get(key);
		return o == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) o;
	}

	// ------------------------------------------------------------------ dispatch

	/** One POST to WEB_URL: a ReqeustObject JSON in, a ResponseObject JSON out. */
	@SuppressWarnings("unchecked")
	synchronized String handle(String body) {
		Map<String, Object> req;
		try {
			req = mapper.readValue(body, Map.class);
		} catch (Exception e) {
			return json(reply("1", "请求格式错误"));
		}
		String biz = str(req.get("bizType"));
		Map<String, Object> paras = (Map<String, Object>) req.get("paras");
		if (paras == null) {
			paras = new HashMap<String, Object>();
		}
		P p = new P(paras, req);
		Map<String, Object> user = null;
		if (!"checkVersion".equals(biz) && !"login".equals(biz) && !"forgotPassword".equals(biz)) {
			Long uid = sessions.get(str(req.get("sessionId")));
			user = uid == null ? null : byId(users, "userId", uid);
			if (user == null) {
				return json(reply("2", "登录已失效，请重新登录"));
			}
		}
		Map<String, Object> r;
		try {
			r = dispatch(biz, p, user);
		} catch (RuntimeException e) {
			e.printStackTrace();
			r = reply("1", "服务器处理出错：" + e);
		}
		System.out.println("[stub] " + biz + (user == null ? "" : " user=" + user.get("userId"))
				+ " -> " + r.get("retCode"));
		return json(r);
	}

	private Map<String, Object> dispatch(String biz, P p, Map<String, Object> user) {
		if (biz == null) {
			return reply("1", "缺少业务类型");
		}
		switch (biz) {
		case "checkVersion": return checkVersion();
		case "login": return login(p);
		case "refreshLoginInfo": return refreshLoginInfo(user);
		case "queryJob": return queryJob(p, user);
		case "addJob": return addJob(p, user);
		case "updateJobStatus": return updateJobStatus(p, user);
		case "getJobQuestionNum": return getJobQuestionNum(p, user);
		case "transferJobToMail": return transferJobToMail(p, user);
		case "queryQuestion": return queryQuestion(p, user);
		case "updateQuestion": return updateQuestion(p, user);
		case "queryCandidate": return queryCandidate(p, user);
		case "getNewCandidateCount": return getNewCandidateCount(user);
		case "readCandidate": return readCandidate(p, user);
		case "transferCandidateToMail": return transferCandidateToMail(p, user);
		case "queryCollect": return queryCollect(p, user);
		case "collectCandidate": return collectCandidate(p, user);
		case "cancelCollectCandidate":
		case "cancelSnsCollect": return cancelCollect(p, user);
		case "connectCollectToJob": return connectCollectToJob(p, user);
		case "snsCollect": return snsCollect(p, user);
		case "queryCollectedUser": return queryCollectedUser(p, user);
		case "queryEmployee": return queryEmployee(p, user);
		case "updateProfile": return updateProfile(p, user);
		case "updateOAuthInfo": return updateOAuthInfo(p, user);
		case "changePassword": return changePassword(p, user);
		case "addFeedback": return addFeedback(p, user);
		case "forgotPassword": return forgotPassword(p);
		case "msgSetting": return msgSetting(p, user);
		case "getMsgSetting": return getMsgSetting(user);
		case "uploadBaiduDevice": return uploadBaiduDevice(p, user);
		default: return reply("1", "不支持的业务类型：" + biz);
		}
	}

	// ------------------------------------------------------------------ version, login, users

	private Map<String, Object> checkVersion() {
		Map<String, Object> v = new LinkedHashMap<String, Object>();
		v.put("versionNo", versionNo);
		v.put("description", "版本 " + versionNo + "：\n1. 优化候选人列表\n2. 修复若干问题");
		v.put("updateUrl", "https://{host}/uploadfile/app/jobsite-update.apk");
		Map<String, Object> r = reply("0", "获取版本信息成功");
		r.put("data", json(v));
		return r;
	}

	private Map<String, Object> login(P p) {
		String username = p.s("username");
		String sent = p.s("password");
		String password = decrypt(sent);
		Map<String, Object> u = null;
		for (Map<String, Object> x : users) {
			if (username != null && username.trim().equalsIgnoreCase(str(x.get("username")))) {
				u = x;
			}
		}
		if (u == null || password == null || !password.equals(str(u.get("password")))) {
			return reply("1", "用户名或密码错误");
		}
		if (num(u.get("status")) != 0) {
			return reply("1", "该账号已停用，请联系管理员");
		}
		String sessionId = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sessionId, num(u.get("userId")));
		Map<String, Object> r = reply("0", "登录成功");
		r.put("data", json(pick(u, USER_PROPS)));
		r.put("data2", sent);
		r.put("sessionId", sessionId);
		return r;
	}

	private Map<String, Object> refreshLoginInfo(Map<String, Object> user) {
		Map<String, Object> r = reply("0", "获取用户信息成功");
		r.put("data", json(pick(user, USER_PROPS)));
		r.put("data2", json(pick(company, COMPANY_PROPS)));
		return r;
	}

	private Map<String, Object> queryEmployee(P p, Map<String, Object> user) {
		final String kw = p.s("keyword");
		List<Map<String, Object>> found = filter(users, u -> {
			return num(u.get("companyId")) == num(user.get("companyId"))
					&& matches(kw, u, "userName", "username", "jobTitle", "telPhone");
		});
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> u : page(found, p)) {
			Map<String, Object> e = new LinkedHashMap<String, Object>();
			e.put("empId", num(u.get("userId")));
			e.put("empName", u.get("userName"));
			e.put("email", u.get("username"));
			e.put("headerPicPath", u.get("headPic"));
			e.put("status", str(u.get("status")));
			e.put("authId", str(u.get("authId")));
			e.put("consummate", has(u.get("userName")) && has(u.get("jobTitle"))
					&& has(u.get("telPhone")) ? "1" : "0");
			e.put("jobTitle", u.get("jobTitle"));
			e.put("telPhone", u.get("telPhone"));
			e.put("recruitEmail", u.get("recruitEmail"));
			e.put("remark", u.get("remark"));
			out.add(e);
		}
		return listReply(out, found.size());
	}

	private Map<String, Object> updateProfile(P p, Map<String, Object> user) {
		long targetId = p.has("userId") ? p.l("userId") : num(user.get("userId"));
		Map<String, Object> target = byId(users, "userId", targetId);
		if (target == null || num(target.get("companyId")) != num(user.get("companyId"))) {
			return reply("1", "员工不存在");
		}
		long role = num(user.get("authId"));
		boolean self = targetId == num(user.get("userId"));
		if (!self && (role == 3 || (role == 2 && num(target.get("authId")) != 3))) {
			return reply("1", "您没有权限修改该员工的信息");
		}
		for (String k : new String[] { "userName", "jobTitle", "telPhone", "recruitEmail", "remark" }) {
			if (p.m.containsKey(k) && p.m.get(k) != null) {
				target.put(k, p.s(k));
			}
		}
		Map<String, Object> r = reply("0", "更新信息成功");
		r.put("data", json(pick(target, USER_PROPS)));
		return r;
	}

	private Map<String, Object> updateOAuthInfo(P p, Map<String, Object> user) {
		String plat = p.s("mtype");
		if ("sina".equals(plat)) {
			user.put("sina_access_token", p.s("sina_access_token"));
			user.put("sina_overtime", parseTime(p.s("sina_expiresin")));
			user.put("sinaAccount", p.s("sina_uid"));
			user.put("sinaName", p.s("sina_name"));
		} else if ("tencent".equals(plat)) {
			user.put("tx_access_token", p.s("tx_access_token"));
			user.put("tx_openid", p.s("tx_openid"));
			user.put("tx_overtime", parseTime(p.s("tx_expiresin")));
			user.put("txName", p.s("tx_name"));
			user.put("tx_openkey", p.s("tx_openkey"));
		} else if ("linkedin".equals(plat)) {
			user.put("linkedin_access_token", p.s("linkedin_access_token"));
			user.put("linkedin_access_tokenSecret", p.s("linkedin_token_secret"));
			user.put("linkedin_overtime", parseTime(p.s("linkedin_expiresin")));
			user.put("linkedinAccount", p.s("linkedin_account"));
			user.put("linkedinName", p.s("linkedin_name"));
		} else {
			return reply("1", "不支持的平台：" + plat);
		}
		Map<String, Object> r = reply("0", "绑定成功");
		r.put("data", json(pick(user, USER_PROPS)));
		return r;
	}

	private Map<String, Object> changePassword(P p, Map<String, Object> user) {
		String oldPassword = p.s("oldPassword");
		String newPassword = p.s("newPassword");
		if (oldPassword == null || !oldPassword.equals(str(user.get("password")))) {
			return reply("1", "原密码不正确");
		}
		if (!has(newPassword)) {
			return reply("1", "新密码不能为空");
		}
		user.put("password", newPassword);
		return reply("0", "密码修改成功");
	}

	private Map<String, Object> addFeedback(P p, Map<String, Object> user) {
		if (!has(p.s("msg"))) {
			return reply("1", "反馈内容不能为空");
		}
		Map<String, Object> f = new LinkedHashMap<String, Object>();
		f.put("userId", user.get("userId"));
		f.put("msg", p.s("msg"));
		f.put("link", p.s("link"));
		f.put("createDate", System.currentTimeMillis());
		feedbacks.add(f);
		System.out.println("[stub] feedback from " + p.s("link") + ": " + p.s("msg"));
		return reply("0", "感谢您的反馈！");
	}

	private Map<String, Object> forgotPassword(P p) {
		String email = p.s("email");
		Map<String, Object> u = null;
		for (Map<String, Object> x : users) {
			if (email != null && email.trim().equalsIgnoreCase(str(x.get("username")))) {
				u = x;
			}
		}
		if (u == null) {
			return reply("1", "该邮箱未注册");
		}
		String temp = "tmp" + (100000 + new Random().nextInt(900000));
		u.put("password", temp);
		mail(str(u.get("username")), "noreply@jobsite.example", "找回密码",
				u.get("userName") + "，您好：\n您的登录密码已重置为临时密码 " + temp
						+ " ，请登录后在「修改密码」中修改。");
		return reply("0", "重置密码邮件已发送，请查收");
	}

	private Map<String, Object> msgSetting(P p, Map<String, Object> user) {
		String types = p.s("noticeTypes");
		boolean on = types != null && Arrays.asList(types.split("-")).contains("newcandidate");
		Map<String, Object> setting = new LinkedHashMap<String, Object>();
		setting.put("newcandidate", on ? "1" : "0");
		user.put("msgSetting", setting);
		user.put("baidu_channelId", p.s("baidu_channelId"));
		user.put("baidu_userId", p.s("baidu_userId"));
		return reply("0", "消息设置已保存");
	}

	private Map<String, Object> getMsgSetting(Map<String, Object> user) {
		Object setting = user.get("msgSetting");
		if (setting == null) {
			Map<String, Object> def = new LinkedHashMap<String, Object>();
			def.put("newcandidate", "1");
			setting = def;
		}
		Map<String, Object> r = reply("0", "获取消息设置成功");
		r.put("data", json(setting));
		return r;
	}

	private Map<String, Object> uploadBaiduDevice(P p, Map<String, Object> user) {
		user.put("device", new LinkedHashMap<String, Object>(p.m));
		return reply("0", "设备信息已上传");
	}

	// ------------------------------------------------------------------ jobs and questions

	private Map<String, Object> queryJob(P p, Map<String, Object> user) {
		final String type = p.has("queryType") ? p.s("queryType") : "my";
		final long uid = num(user.get("userId"));
		final boolean includeDraft = "1".equals(p.s("includeDraft"));
		final String kw = p.s("keyword");
		final List<Map<String, Object>> mine = companyJobs(user);
		List<Map<String, Object>> found = filter(mine, j -> {
			String st = str(j.get("status"));
			boolean own = num(j.get("userId")) == uid;
			boolean ok;
			if ("draft".equals(type)) {
				ok = own && "0".equals(st);
			} else if ("close".equals(type)) {
				ok = own && "2".equals(st);
			} else if ("term".equals(type)) {
				ok = "1".equals(st);
			} else {
				ok = own && ("1".equals(st) || (includeDraft && "0".equals(st)));
			}
			return ok && (matches(kw, j, "title", "jobNo") || matches(kw, owner(j), "userName"));
		});
		found.sort((a, b) -> {
			int c = String.valueOf(b.get("updateTime")).compareTo(String.valueOf(a.get("updateTime")));
			return c != 0 ? c : Long.compare(num(b.get("jobId")), num(a.get("jobId")));
		});
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> j : page(found, p)) {
			out.add(jobView(j));
		}
		Map<String, Object> r = listReply(out, found.size());
		if ("my".equals(type) || "draft".equals(type)) {
			// data3: the count of the other status bar (drafts on "my", open jobs on "draft")
			String other = "my".equals(type) ? "0" : "1";
			int n = 0;
			for (Map<String, Object> j : mine) {
				if (num(j.get("userId")) == uid && other.equals(str(j.get("status")))) {
					n++;
				}
			}
			r.put("data3", String.valueOf(n));
		}
		if (p.has("collectId")) {
			List<Object> links = new ArrayList<Object>();
			for (Map<String, Object> cj : collectJobs) {
				if (num(cj.get("collectId")) == p.l("collectId")) {
					Map<String, Object> link = new LinkedHashMap<String, Object>();
					link.put("jobId", num(cj.get("jobId")));
					links.add(link);
				}
			}
			r.put("data2", json(links));
		}
		return r;
	}

	private Map<String, Object> addJob(P p, Map<String, Object> user) {
		if (!has(p.s("title"))) {
			return reply("1", "职位名不能为空");
		}
		Map<String, Object> j = new LinkedHashMap<String, Object>();
		long jobId = newId();
		j.put("jobId", jobId);
		j.put("companyId", num(user.get("companyId")));
		j.put("userId", num(user.get("userId")));
		j.put("jobNo", p.s("jobNo"));
		j.put("title", p.s("title"));
		j.put("salary", p.s("salary"));
		j.put("description", p.s("description"));
		String jobType = p.s("jobType");
		j.put("jobType", "0".equals(jobType) ? "全职" : "1".equals(jobType) ? "兼职" : jobType);
		j.put("location", dictName("addressBook.json", p.s("location")));
		j.put("industry", dictName("industryBook.json", p.s("industry")));
		j.put("function", dictName("cateBook.json", p.s("function")));
		j.put("status", "1");
		j.put("updateTime", today());
		j.put("viewCounts", 0);
		jobs.add(j);
		Map<String, Object> r = reply("0", "职位发布成功");
		r.put("data", String.valueOf(jobId));
		return r;
	}

	private Map<String, Object> updateJobStatus(P p, Map<String, Object> user) {
		Map<String, Object> j = companyJob(user, p.l("jobId"));
		if (j == null) {
			return reply("1", "职位不存在");
		}
		String oper = p.s("oper");
		if ("close".equals(oper)) {
			j.put("status", "2");
		} else if ("open".equals(oper)) {
			j.put("status", "1");
		} else {
			return reply("1", "不支持的操作：" + oper);
		}
		j.put("updateTime", today());
		return reply("0", "close".equals(oper) ? "职位已关闭" : "职位已重新开放");
	}

	private Map<String, Object> getJobQuestionNum(P p, Map<String, Object> user) {
		if (companyJob(user, p.l("jobId")) == null) {
			return reply("1", "职位不存在");
		}
		int n = 0;
		for (Map<String, Object> q : questions) {
			if (num(q.get("jobId")) == p.l("jobId")) {
				n++;
			}
		}
		Map<String, Object> r = reply("0", "获取问答数量成功");
		r.put("data", String.valueOf(n));
		return r;
	}

	private Map<String, Object> transferJobToMail(P p, Map<String, Object> user) {
		Map<String, Object> j = companyJob(user, p.l("jobId"));
		if (j == null) {
			return reply("1", "职位不存在");
		}
		if (!has(p.s("mailto"))) {
			return reply("1", "收件人邮箱不能为空");
		}
		mail(p.s("mailto"), p.s("from"), p.s("subject"), p.s("content"));
		return reply("0", "邮件已发送");
	}

	private Map<String, Object> queryQuestion(P p, Map<String, Object> user) {
		final long jobId = p.l("jobId");
		final String kw = p.s("keyword");
		if (companyJob(user, jobId) == null) {
			return reply("1", "职位不存在");
		}
		List<Map<String, Object>> found = filter(questions, q -> {
			return num(q.get("jobId")) == jobId
					&& matches(kw, q, "content", "answer", "userName", "email");
		});
		sortDesc(found, "createDate");
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> q : page(found, p)) {
			out.add(pick(q, QUESTION_PROPS));
		}
		return listReply(out, found.size());
	}

	private Map<String, Object> updateQuestion(P p, Map<String, Object> user) {
		Map<String, Object> q = byId(questions, "questionId", p.l("qid"));
		if (q == null || companyJob(user, num(q.get("jobId"))) == null) {
			return reply("1", "问题不存在");
		}
		if ("answer".equals(p.s("type")) && !has(p.s("answer"))) {
			return reply("1", "回复内容不能为空");
		}
		q.put("answer", p.s("answer"));
		q.put("isShow", "yes".equals(p.s("isShow")) ? "yes" : "no");
		return reply("0", "回复成功");
	}

	// ------------------------------------------------------------------ candidates

	private Map<String, Object> queryCandidate(P p, Map<String, Object> user) {
		final String type = p.has("queryType") ? p.s("queryType") : "my";
		final long uid = num(user.get("userId"));
		final String kw = p.s("keyword");
		final long jobId = p.l("jobId");
		List<Map<String, Object>> found = filter(candidates, c -> {
			Map<String, Object> j = companyJob(user, num(c.get("applyJobId")));
			if (j == null) {
				return false;
			}
			boolean ok;
			if ("term".equals(type)) {
				ok = true;
			} else if ("star".equals(type)) {
				ok = candidateCollect(c, uid) != null;
			} else if ("job".equals(type)) {
				ok = num(j.get("jobId")) == jobId;
			} else {
				ok = num(j.get("userId")) == uid;
			}
			return ok && (matches(kw, c, "candidateName", "currentTitle", "currentCompany", "source")
					|| matches(kw, j, "title"));
		});
		sortDesc(found, "applyTime");
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> c : page(found, p)) {
			out.add(candidateView(c, uid));
		}
		return listReply(out, found.size());
	}

	private Map<String, Object> getNewCandidateCount(Map<String, Object> user) {
		long uid = num(user.get("userId"));
		int n = 0;
		for (Map<String, Object> c : candidates) {
			Map<String, Object> j = companyJob(user, num(c.get("applyJobId")));
			if (j != null && num(j.get("userId")) == uid && !viewers(c).contains(uid)) {
				n++;
			}
		}
		Map<String, Object> r = reply("0", "获取新候选人数量成功");
		r.put("data", String.valueOf(n));
		return r;
	}

	private Map<String, Object> readCandidate(P p, Map<String, Object> user) {
		Map<String, Object> c = companyCandidate(user, p.l("candidateId"));
		if (c == null) {
			return reply("1", "候选人不存在");
		}
		List<Long> v = viewers(c);
		long uid = num(user.get("userId"));
		if (!v.contains(uid)) {
			v.add(uid);
		}
		c.put("viewUserIds", v);
		return reply("0", "已读");
	}

	private Map<String, Object> transferCandidateToMail(P p, Map<String, Object> user) {
		if (companyCandidate(user, p.l("candidateId")) == null) {
			return reply("1", "候选人不存在");
		}
		if (!has(p.s("mailto"))) {
			return reply("1", "收件人邮箱不能为空");
		}
		mail(p.s("mailto"), p.s("from"), p.s("subject"), p.s("content"));
		return reply("0", "邮件已发送");
	}

	private Map<String, Object> candidateView(Map<String, Object> c, long uid) {
		Map<String, Object> v = pick(c, CANDIDATE_PROPS);
		Map<String, Object> j = byId(jobs, "jobId", num(c.get("applyJobId")));
		v.put("applyJobName", j == null ? "" : j.get("title"));
		v.put("userId", j == null ? null : str(j.get("userId")));
		Map<String, Object> col = candidateCollect(c, uid);
		v.put("collectId", col == null ? "" : str(col.get("collectId")));
		v.put("eqCollect", col == null ? "0" : "1");
		StringBuilder sb = new StringBuilder();
		for (Long id : viewers(c)) {
			sb.append(sb.length() == 0 ? "" : ",").append(id);
		}
		v.put("viewUserId", sb.toString());
		return v;
	}

	// ------------------------------------------------------------------ collects

	private Map<String, Object> queryCollect(P p, Map<String, Object> user) {
		final long uid = num(user.get("userId"));
		final long cid = num(user.get("companyId"));
		final boolean byJob = p.has("jobId");
		final long jobId = p.l("jobId");
		final String kw = p.s("keyword");
		List<Map<String, Object>> found = filter(collects, c -> {
			boolean ok;
			if (byJob) {
				ok = num(c.get("companyId")) == cid && linked(num(c.get("collectId")), jobId);
			} else {
				ok = num(c.get("userId")) == uid;
			}
			return ok && matches(kw, c, "userName", "remark", "email", "sina_screen_name",
					"sina_description", "sina_location", "linkedin_firstname", "linkedin_lastName",
					"linkedin_headline", "linkedin_industry", "tx_nick", "tx_tag", "tx_location");
		});
		sortDesc(found, "createDate");
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> c : page(found, p)) {
			Map<String, Object> v = pick(c, COLLECT_PROPS);
			v.put("userName", c.get("userName") == null ? "" : c.get("userName"));
			v.put("remark", c.get("remark") == null ? "" : c.get("remark"));
			out.add(v);
		}
		return listReply(out, found.size());
	}

	private Map<String, Object> collectCandidate(P p, Map<String, Object> user) {
		Map<String, Object> cand = companyCandidate(user, p.l("candidateId"));
		if (cand == null) {
			return reply("1", "候选人不存在");
		}
		long uid = num(user.get("userId"));
		Map<String, Object> c = candidateCollect(cand, uid);
		if (c == null) {
			c = newCollect(user, 1);
			c.put("userName", cand.get("candidateName"));
			c.put("email", cand.get("email"));
			c.put("remark", cand.get("currentTitle") + " @ " + cand.get("currentCompany"));
			c.put("applicationId", num(cand.get("candidateId")));
			c.put("pid", str(cand.get("candidateId")));
			collects.add(c);
		}
		Map<String, Object> r = reply("0", "收藏成功");
		r.put("data", str(c.get("collectId")));
		return r;
	}

	private Map<String, Object> snsCollect(P p, Map<String, Object> user) {
		long type = p.l("type");
		if (type < 2 || type > 4) {
			return reply("1", "不支持的收藏类型");
		}
		String pid = p.s("pid");
		if (!has(pid)) {
			pid = p.s(type == 4 ? "sina_id" : type == 2 ? "linkedin_id" : "tx_openid");
		}
		if (!has(pid)) {
			return reply("1", "缺少收藏对象的标识");
		}
		long uid = num(user.get("userId"));
		for (Map<String, Object> c : collects) {
			if (num(c.get("userId")) == uid && num(c.get("typeId")) == type && pid.equals(str(c.get("pid")))) {
				Map<String, Object> r = reply("0", "已收藏");
				r.put("data", str(c.get("collectId")));
				return r;
			}
		}
		Map<String, Object> c = newCollect(user, type);
		for (String k : COLLECT_PROPS) {
			if (k.startsWith("sina_") || k.startsWith("linkedin_") || k.startsWith("tx_")) {
				c.put(k, p.s(k));
			}
		}
		c.put("userName", p.s("name"));
		c.put("email", p.s("email"));
		c.put("url", p.s("url"));
		c.put("remark", p.s("remark"));
		c.put("pid", pid);
		collects.add(c);
		Map<String, Object> r = reply("0", "收藏成功");
		r.put("data", str(c.get("collectId")));
		return r;
	}

	private Map<String, Object> cancelCollect(P p, Map<String, Object> user) {
		Map<String, Object> c = byId(collects, "collectId", p.l("collectId"));
		if (c == null || num(c.get("userId")) != num(user.get("userId"))) {
			return reply("1", "收藏不存在");
		}
		collects.remove(c);
		for (int i = collectJobs.size() - 1; i >= 0; i--) {
			if (num(collectJobs.get(i).get("collectId")) == num(c.get("collectId"))) {
				collectJobs.remove(i);
			}
		}
		return reply("0", "已取消收藏");
	}

	private Map<String, Object> connectCollectToJob(P p, Map<String, Object> user) {
		Map<String, Object> c = byId(collects, "collectId", p.l("collectId"));
		if (c == null || num(c.get("userId")) != num(user.get("userId"))) {
			return reply("1", "收藏不存在");
		}
		List<Long> ids = new ArrayList<Long>();
		String jobIds = p.s("jobIds");
		for (String s : (jobIds == null ? "" : jobIds).split(",")) {
			if (s.trim().length() == 0) {
				continue;
			}
			Map<String, Object> j = companyJob(user, num(s.trim()));
			if (j == null) {
				return reply("1", "职位不存在：" + s);
			}
			ids.add(num(j.get("jobId")));
		}
		long collectId = num(c.get("collectId"));
		for (int i = collectJobs.size() - 1; i >= 0; i--) {
			if (num(collectJobs.get(i).get("collectId")) == collectId) {
				collectJobs.remove(i);
			}
		}
		for (Long id : ids) {
			Map<String, Object> link = new LinkedHashMap<String, Object>();
			link.put("collectId", collectId);
			link.put("jobId", id);
			collectJobs.add(link);
		}
		return reply("0", ids.isEmpty() ? "已取消全部关联职位" : "关联职位成功");
	}

	private Map<String, Object> queryCollectedUser(P p, Map<String, Object> user) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> c : collects) {
			if (num(c.get("userId")) == num(user.get("userId")) && num(c.get("typeId")) == p.l("ctypeId")) {
				Map<String, Object> v = new LinkedHashMap<String, Object>();
				v.put("collectId", num(c.get("collectId")));
				v.put("pid", str(c.get("pid")));
				out.add(v);
			}
		}
		return listReply(out, out.size());
	}

	private Map<String, Object> newCollect(Map<String, Object> user, long type) {
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		long now = System.currentTimeMillis();
		c.put("collectId", newId());
		c.put("typeId", type);
		c.put("userId", num(user.get("userId")));
		c.put("companyId", num(user.get("companyId")));
		c.put("status", 0);
		c.put("createDate", now);
		c.put("updateDate", now);
		return c;
	}

	private Map<String, Object> candidateCollect(Map<String, Object> cand, long uid) {
		for (Map<String, Object> c : collects) {
			if (num(c.get("typeId")) == 1 && num(c.get("userId")) == uid
					&& num(c.get("applicationId")) == num(cand.get("candidateId"))) {
				return c;
			}
		}
		return null;
	}

	private boolean linked(long collectId, long jobId) {
		for (Map<String, Object> cj : collectJobs) {
			if (num(cj.get("collectId")) == collectId && num(cj.get("jobId")) == jobId) {
				return true;
			}
		}
		return false;
	}

	// ------------------------------------------------------------------ data helpers (also used by the pages)

	Map<String, Object> userById(long id) {
		return byId(users, "userId", id);
	}

	Map<String, Object> owner(Map<String, Object> job) {
		Map<String, Object> u = byId(users, "userId", num(job.get("userId")));
		return u == null ? new HashMap<String, Object>() : u;
	}

	List<Map<String, Object>> companyJobs(Map<String, Object> user) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> j : jobs) {
			if (num(j.get("companyId")) == num(user.get("companyId"))) {
				out.add(j);
			}
		}
		return out;
	}

	private Map<String, Object> companyJob(Map<String, Object> user, long jobId) {
		Map<String, Object> j = byId(jobs, "jobId", jobId);
		return j != null && num(j.get("companyId")) == num(user.get("companyId")) ? j : null;
	}

	Map<String, Object> companyCandidate(Map<String, Object> user, long candidateId) {
		Map<String, Object> c = byId(candidates, "candidateId", candidateId);
		return c != null && companyJob(user, num(c.get("applyJobId"))) != null ? c : null;
	}

	Map<String, Object> jobView(Map<String, Object> j) {
		Map<String, Object> v = pick(j, JOB_PROPS);
		v.put("userName", owner(j).get("userName"));
		v.put("viewCounts", (int) num(j.get("viewCounts")));
		v.put("applyCounts", applyCount(num(j.get("jobId"))));
		return v;
	}

	int applyCount(long jobId) {
		int n = 0;
		for (Map<String, Object> c : candidates) {
			if (num(c.get("applyJobId")) == jobId) {
				n++;
			}
		}
		return n;
	}

	@SuppressWarnings("unchecked")
	List<Long> viewers(Map<String, Object> c) {
		List<Long> out = new ArrayList<Long>();
		Object v = c.get("viewUserIds");
		if (v instanceof List) {
			for (Object o : (List<Object>) v) {
				out.add(num(o));
			}
		}
		return out;
	}

	/** The name of the item with this id in one of the app's asset dictionaries, else the id. */
	@SuppressWarnings("unchecked")
	private String dictName(String file, String id) {
		File f = new File(assetsDir, file);
		if (id == null || !f.isFile()) {
			return id;
		}
		try {
			Map<String, Object> dict = mapper.readValue(f, Map.class);
			String name = findName((List<Object>) dict.get("data"), id);
			return name == null ? id : name;
		} catch (Exception e) {
			return id;
		}
	}

	@SuppressWarnings("unchecked")
	private String findName(List<Object> items, String id) {
		if (items == null) {
			return null;
		}
		for (Object o : items) {
			Map<String, Object> item = (Map<String, Object>) o;
			if (id.equals(str(item.get("id")))) {
				return str(item.get("name"));
			}
			String sub = findName((List<Object>) item.get("subItems"), id);
			if (sub != null) {
				return sub;
			}
		}
		return null;
	}

	void mail(String to, String from, String subject, String content) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("to", to);
		m.put("from", from);
		m.put("subject", subject);
		m.put("content", content);
		outbox.add(m);
		System.out.println("[stub mail] To: " + to + " | From: " + from + " | Subject: " + subject
				+ "\n" + content + "\n[stub mail end]");
	}

	private static String decrypt(String base64) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY, "AES"));
			return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	private static Long parseTime(String s) {
		for (String f : new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" }) {
			try {
				return new SimpleDateFormat(f).parse(s).getTime();
			} catch (Exception e) {
				// next pattern
			}
		}
		return null;
	}

	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	private synchronized long newId() {
		return ++nextId;
	}

	// ------------------------------------------------------------------ generic helpers

	/** The request's paras plus its paging fields. */
	static class P {
		final Map<String, Object> m;
		final Map<String, Object> req;

		P(Map<String, Object> m, Map<String, Object> req) {
			this.m = m;
			this.req = req;
		}

		String s(String k) {
			return str(m.get(k));
		}

		boolean has(String k) {
			return StubApi.has(m.get(k));
		}

		long l(String k) {
			return num(m.get(k));
		}

		int pageNo() {
			long n = num(req.get("pageNo"));
			return n < 1 ? 1 : (int) n;
		}

		int pageSize() {
			long n = num(req.get("pageSize"));
			return n < 1 ? 10 : (int) n;
		}
	}

	static String str(Object o) {
		return o == null ? null : o.toString();
	}

	static boolean has(Object o) {
		String s = str(o);
		return s != null && s.trim().length() > 0 && !"null".equals(s);
	}

	/** A number from a JSON number or text; -1 when there is none. */
	static long num(Object o) {
		if (o instanceof Number) {
			return ((Number) o).longValue();
		}
		try {
			return Long.parseLong(str(o).trim());
		} catch (Exception e) {
			return -1;
		}
	}

	static boolean matches(String kw, Map<String, Object> m, String... keys) {
		if (!has(kw)) {
			return true;
		}
		String k = kw.trim().toLowerCase();
		for (String key : keys) {
			String v = str(m.get(key));
			if (v != null && v.toLowerCase().contains(k)) {
				return true;
			}
		}
		return false;
	}

	static Map<String, Object> byId(List<Map<String, Object>> list, String key, long id) {
		for (Map<String, Object> m : list) {
			if (num(m.get(key)) == id) {
				return m;
			}
		}
		return null;
	}

	static Map<String, Object> pick(Map<String, Object> src, String[] props) {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		for (String k : props) {
			out.put(k, src.get(k));
		}
		return out;
	}

	static List<Map<String, Object>> filter(List<Map<String, Object>> list, Predicate<Map<String, Object>> p) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : list) {
			if (p.test(m)) {
				out.add(m);
			}
		}
		return out;
	}

	static void sortDesc(List<Map<String, Object>> list, String key) {
		list.sort((a, b) -> Long.compare(num(b.get(key)), num(a.get(key))));
	}

	static <T> List<T> page(List<T> list, P p) {
		int from = (p.pageNo() - 1) * p.pageSize();
		if (from >= list.size()) {
			return new ArrayList<T>();
		}
		return list.subList(from, Math.min(list.size(), from + p.pageSize()));
	}

	/** A ResponseObject: exactly its seven properties. */
	static Map<String, Object> reply(String retCode, String retMsg) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("retCode", retCode);
		r.put("retMsg", retMsg);
		r.put("data", null);
		r.put("data2", null);
		r.put("data3", null);
		r.put("totalSize", null);
		r.put("sessionId", null);
		return r;
	}

	private Map<String, Object> listReply(List<Object> page, int total) {
		Map<String, Object> r = reply("0", "查询成功");
		r.put("data", json(page));
		r.put("totalSize", total);
		return r;
	}

	String json(Object o) {
		try {
			return mapper.writeValueAsString(o);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}

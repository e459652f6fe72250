/*
 * Runs each live quiz from quiz.json in memory: a user must enter before answering, a question's
 * clock starts the first time anyone fetches it, and remainSeconds rounds up, so a question still
 * open by a fraction of a second reports one second. Every request passes through handle, which is
 * synchronized, finds the live by liveId and turns a thrown Refusal into its code and message with
 * empty data. A user is out after a wrong answer or after any served question runs out unanswered,
 * which updateOut checks on each answer and status call.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the live-quiz server (not the real one): POST /app/enter, /app/getQuestion, /app/answer,
 * /mgr/getQuestionReport, /app/getUserCount and /app/getUserStatus with JSON bodies, each answered in the envelope
 * {"result":{"code","message"},"data":{...}} (code "Success", or a refusal with its message and an empty data).
 * Seeded from stubs/data/quiz.json (each live's questions, options and seconds to answer). It keeps who entered,
 * when each question was first served, every answer and who is out: a wrong answer, or none to a question whose
 * time has run out, ends a user's run.
 */
public class QuizModule implements StandInServer.Module {

	private static class Question {
		final JsonObject seed;
		long servedAt = -1;
		/** userId -> answerId */
		final Map<String, String> answers = new HashMap<>();

		Question(JsonObject seed) {
			this.seed = seed;
		}

		String id() {
			return seed.get("questionId").getAsString();
		}

		boolean isCorrect(String answerId) {
			for (JsonElement o : seed.getAsJsonArray("options")) {
				JsonObject option = o.getAsJsonObject();
				if (option.get("answerId").getAsString().equals(answerId)) {
					return option.get("isCorrect").getAsBoolean();
				}
			}
			return false;
		}

		int remainSeconds(long now) {
			long end = servedAt + seed.get("seconds").getAsInt() * 1000L;
			return servedAt < 0 ? seed.get("seconds").getAsInt() : (int) Math.max(0, (end - now + 999) / 1000);
		}
	}

	private static class Live {
		final Map<String, Question> questions = new LinkedHashMap<>();
		final Set<String> users = new LinkedHashSet<>();
		final Set<String> out = new LinkedHashSet<>();
	}

	private final Map<String, Live> lives = new HashMap<>();

	@Override
	public void install(StandInServer server) {
		for (JsonElement l : StandInServer.loadData("quiz.json").getAsJsonArray("lives")) {
			Live live = new Live();
			for (JsonElement q : l.getAsJsonObject().getAsJsonArray("questions")) {
				Question question = new Question(q.getAsJsonObject());
				live.questions.put(question.id(), question);
			}
			lives.put(l.getAsJsonObject().get("liveId").getAsString(), live);
		}
		server.route("/app/enter", r -> handle(r, this::enter));
		server.route("/app/getQuestion", r -> handle(r, this::getQuestion));
		server.route("/app/answer", r -> handle(r, this::answer));
		server.route("/mgr/getQuestionReport", r -> handle(r, this::report));
		server.route("/app/getUserCount", r -> handle(r, this::userCount));
		server.route("/app/getUserStatus", r -> handle(r, this::userStatus));
	}

	private interface Handler {
		JsonObject handle(Live live, JsonObject body);
	}

	/** A refusal: the request's result code and message. */
	private static class Refusal extends RuntimeException {
		final String code;

		Refusal(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	private synchronized StandInServer.Reply handle(StandInServer.Request request, Handler handler) {
		JsonObject result = new JsonObject();
		JsonObject data;
		try {
			JsonObject body = request.bodyJson();
			Live live = lives.get(text(body, "liveId"));
			if (live == null) {
				throw new Refusal("LiveNotFound", "no such live quiz");
			}
			data = handler.handle(live, body);
			result.addProperty("code", "Success");
			result.addProperty("message", "OK");
		} catch (Refusal e) {
			data = new JsonObject();
			result.addProperty("code", e.code);
			result.addProperty("message", e.getMessage());
		}
		JsonObject reply = new JsonObject();
		reply.add("result", result);
		reply.add("data", data);
		return StandInServer.Reply.json(reply);
	}

	private JsonObject enter(Live live, JsonObject body) {
		String userId = text(body, "userId");
		if (userId == null) {
			throw new Refusal("MissingUser", "userId is missing");
		}
		live.users.add(userId);
		return new JsonObject();
	}

	private JsonObject getQuestion(Live live, JsonObject body) {
		Question question = question(live, body);
		long now = System.currentTimeMillis();
		if (question.servedAt < 0) {
			question.servedAt = now;
		}
		JsonObject data = questionData(question, false);
		data.addProperty("remainSeconds", question.remainSeconds(now));
		return data;
	}

	private JsonObject answer(Live live, JsonObject body) {
		String userId = enteredUser(live, body);
		Question question = question(live, body);
		String answerId = text(body, "answerId");
		long now = System.currentTimeMillis();
		updateOut(live, userId, now);
		if (live.out.contains(userId)) {
			throw new Refusal("UserOut", "you are out of this game");
		}
		if (question.answers.containsKey(userId)) {
			throw new Refusal("AlreadyAnswered", "this question is already answered");
		}
		if (question.servedAt < 0 || question.remainSeconds(now) == 0) {
			throw new Refusal("QuestionClosed", "this question is not open for answers");
		}
		question.answers.put(userId, answerId);
		boolean correct = question.isCorrect(answerId);
		if (!correct) {
			live.out.add(userId);
		}
		JsonObject data = new JsonObject();
		data.addProperty("isCorrect", correct);
		return data;
	}

	private JsonObject report(Live live, JsonObject body) {
		return questionData(question(live, body), true);
	}

	private JsonObject userCount(Live live, JsonObject body) {
		JsonObject data = new JsonObject();
		data.addProperty("userCount", live.users.size());
		return data;
	}

	private JsonObject userStatus(Live live, JsonObject body) {
		String userId = enteredUser(live, body);
		updateOut(live, userId, System.currentTimeMillis());
		JsonObject data = new JsonObject();
		data.addProperty("isSurvivor", !live.out.contains(userId));
		return data;
	}

	/** A user who left a question unanswered until its time ran out is out. */
	private void updateOut(Live live, String userId, long now) {
		for (Question q : live.questions.values()) {
			if (q.servedAt >= 0 && q.remainSeconds(now) == 0 && !q.answers.containsKey(userId)) {
				live.out.add(userId);
			}
		}
	}

	/** The question with its options; the report adds the correct option and the users per option. */
	private static JsonObject questionData(Question question, boolean report) {
		JsonObject data = new JsonObject();
		data.addProperty("questionId", question.id());
		data.addProperty("questionTitle", question.seed.get("questionTitle").getAsString());
		JsonArray options = new JsonArray();
		for (JsonElement o : question.seed.getAsJsonArray("options")) {
			JsonObject seed = o.getAsJsonObject();
			JsonObject option = new JsonObject();
			option.add("answerId", seed.get("answerId"));
			option.add("answerDesc", seed.get("answerDesc"));
			if (report) {
				int users = 0;
				for (String answerId : question.answers.values()) {
					if (answerId.equals(seed.get("answerId").getAsString())) {
						users++;
					}
				}
				option.add("isCorrect", seed.get("isCorrect"));
				option.addProperty("userNumber", users);
			}
			options.add(option);
		}
		data.add("options", options);
		if (report) {
			data.addProperty("totalUserNumber", question.answers.size());
		}
		return data;
	}

	private static Question question(Live live, JsonObject body) {
		Question question = live.questions.get(text(body, "questionId"));
		if (question == null) {
			throw new Refusal("QuestionNotFound", "no such question");
		}
		return question;
	}

	private static String enteredUser(Live live, JsonObject body) {
		String userId = text(body, "userId");
		if (userId == null || !live.users.contains(userId)) {
			throw new Refusal("UserNotEntered", "enter the live quiz first");
		}
		return userId;
	}

	private static String text(JsonObject body, String name) {
		JsonElement e = body.get(name);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}
}
